package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.Texture.TextureFilter
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator

class PixelFont {
    private val glyphLayout = GlyphLayout()

    // Inter via libGDX FreeType — used for every draw/width/wrap. Null = TTF failed to load; we
    // then fall back to the procedural 5×7 bitmap path below so a missing font never crashes.
    private val bitmapFont: BitmapFont? = tryLoadInter()

    // ── Fallback 5×7 cell bitmap (only built when Inter is unavailable) ──
    private val regions = HashMap<Char, TextureRegion>()
    private val fallbackTexture: Texture?

    init {
        if (bitmapFont != null) {
            fallbackTexture = null
            Gdx.app?.log("PixelFont", "loaded Inter via FreeType (size=11)")
        } else {
            val list = GLYPHS.entries.toList()
            val cols = 16
            val rows = (list.size + cols - 1) / cols
            val pmW = cols * CHAR_W
            val pmH = rows * (CHAR_H - 1)
            val pm = Pixmap(pmW, pmH, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            pm.setColor(Color.WHITE)
            for ((idx, e) in list.withIndex()) {
                val gx = (idx % cols) * CHAR_W
                val gy = (idx / cols) * (CHAR_H - 1)
                val g = e.value
                // Each glyph is 7 rows of 5 columns.
                for (yy in 0 until 7) {
                    val row = g[yy]
                    for (xx in 0 until CHAR_W - 1) {
                        if (row[xx] == '#') pm.drawPixel(gx + xx, gy + yy)
                    }
                }
            }
            fallbackTexture = Texture(pm).apply { setFilter(TextureFilter.Nearest, TextureFilter.Nearest) }
            pm.dispose()
            for ((idx, e) in list.withIndex()) {
                val gx = (idx % cols) * CHAR_W
                val gy = (idx / cols) * (CHAR_H - 1)
                regions[e.key] = TextureRegion(fallbackTexture, gx, gy, CHAR_W - 1, 7)
            }
            Gdx.app?.log("PixelFont", "Inter not found; using procedural 5×7 fallback")
        }
    }

    private fun tryLoadInter(): BitmapFont? {
        return try {
            val fh = Gdx.files.internal("fonts/Inter-Regular.ttf")
            if (!fh.exists()) return null
            val gen = FreeTypeFontGenerator(fh)
            val params =
                FreeTypeFontGenerator.FreeTypeFontParameter().apply {
                    // Generated at one fixed size; callers scale it by their integer scale.
                    size = 11
                    // The default set is ASCII and Latin-1; UI text also uses these.
                    characters = FreeTypeFontGenerator.DEFAULT_CHARS + "\u2014\u2013\u2026\u2192\u2193\u2713\u2022\u26a0"
                    color = Color.WHITE
                    // Linear = smooth scaling for the larger scales.
                    minFilter = TextureFilter.Linear
                    magFilter = TextureFilter.Linear
                    hinting = FreeTypeFontGenerator.Hinting.AutoFull
                }
            val font = gen.generateFont(params)
            gen.dispose()
            font
        } catch (e: Throwable) {
            Gdx.app?.error("PixelFont", "Inter TTF load failed: ${e.message}")
            null
        }
    }

    fun draw(batch: SpriteBatch, text: String, x: Float, y: Float, color: Color, scale: Int = 1) {
        val bf = bitmapFont
        if (bf != null) {
            // BitmapFont draws from the top; our `y` is the BOTTOM-left of the text line, so lift
            // it by the cap height, which setScale has already multiplied by the integer scale.
            val saved = bf.color.cpy()
            bf.color = color
            bf.data.setScale(scale.toFloat())
            bf.draw(batch, text, x, y + bf.capHeight)
            bf.color = saved
            return
        }
        val saved = batch.color.cpy()
        batch.color = color
        val up = text.uppercase()
        var dx = 0
        for (c in up) {
            val r = regions[c] ?: regions[' ']
            if (r != null) {
                batch.draw(r, x + dx, y, (CHAR_W - 1) * scale.toFloat(), 7 * scale.toFloat())
                dx += CHAR_W * scale
            }
        }
        batch.color = saved
    }

    /**
     * Draw like [draw] but anchor at the TOP of the line instead of the bottom: [topY] is where the
     * cap height begins.
     */
    fun drawTop(batch: SpriteBatch, text: String, x: Float, topY: Float, color: Color, scale: Int = 1) {
        val bf = bitmapFont
        if (bf != null) {
            val saved = bf.color.cpy()
            bf.color = color
            bf.data.setScale(scale.toFloat())
            bf.draw(batch, text, x, topY) // bitmapFont.draw already takes the TOP edge as y
            bf.color = saved
            return
        }
        // Fallback: the bitmap path draws bottom-anchored; delegate with the glyph-height offset.
        draw(batch, text, x, topY - 7 * scale, color, scale)
    }

    /** Rendered pixel width of [text] at [scale] — Inter's real metric, or the bitmap advance. */
    fun width(text: String, scale: Int = 1): Float {
        val bf = bitmapFont
        if (bf != null) {
            bf.data.setScale(scale.toFloat())
            glyphLayout.setText(bf, text)
            return glyphLayout.width
        }
        return (text.length * CHAR_W * scale).toFloat()
    }

    /** One line's height at [scale]. */
    fun lineHeight(scale: Int = 1): Float {
        val bf = bitmapFont
        if (bf != null) {
            bf.data.setScale(scale.toFloat())
            return bf.lineHeight
        }
        return (9 * scale).toFloat()
    }

    /**
     * Greedy word-wrap to [maxWidthPx] at [scale], using real Inter widths (bitmap fallback uses
     * the fixed advance). Breaks on spaces; a single oversized word is hard-split char by char so
     * it can never overflow.
     */
    fun wrap(text: String, maxWidthPx: Float, scale: Int = 1): List<String> {
        val bf = bitmapFont
        if (bf != null) {
            bf.data.setScale(scale.toFloat())
            val out = ArrayList<String>()
            for (para in text.split('\n')) {
                val words = para.split(' ')
                val cur = StringBuilder()
                for (w in words) {
                    val cand = if (cur.isEmpty()) w else cur.toString() + " " + w
                    glyphLayout.setText(bf, cand)
                    if (glyphLayout.width <= maxWidthPx) {
                        cur.clear()
                        cur.append(cand)
                    } else {
                        if (cur.isNotEmpty()) out.add(cur.toString())
                        cur.clear()
                        glyphLayout.setText(bf, w)
                        if (glyphLayout.width > maxWidthPx) {
                            // single word too wide — hard-split by chars
                            var i = 0
                            while (i < w.length) {
                                var j = i + 1
                                while (j <= w.length) {
                                    glyphLayout.setText(bf, w.substring(i, j))
                                    if (glyphLayout.width > maxWidthPx) break
                                    j++
                                }
                                out.add(w.substring(i, (j - 1).coerceAtLeast(i + 1)))
                                i = (j - 1).coerceAtLeast(i + 1)
                            }
                        } else {
                            cur.append(w)
                        }
                    }
                }
                if (cur.isNotEmpty()) out.add(cur.toString())
            }
            return out
        }
        // Bitmap fallback: convert pixel width → max chars.
        val maxChars = maxOf(1, (maxWidthPx / (CHAR_W * scale)).toInt())
        val out = ArrayList<String>()
        for (para in text.split('\n')) {
            val words = para.split(' ')
            val cur = StringBuilder()
            for (w in words) {
                val cand = if (cur.isEmpty()) w else cur.toString() + " " + w
                if (cand.length <= maxChars) {
                    cur.clear()
                    cur.append(cand)
                } else {
                    if (cur.isNotEmpty()) out.add(cur.toString())
                    cur.clear()
                    if (w.length > maxChars) {
                        var i = 0
                        while (i < w.length) {
                            out.add(w.substring(i, minOf(i + maxChars, w.length)))
                            i += maxChars
                        }
                    } else {
                        cur.append(w)
                    }
                }
            }
            if (cur.isNotEmpty()) out.add(cur.toString())
        }
        return out
    }

    /**
     * Draw [text] word-wrapped within [maxWidthPx], its first line's TOP at [topY], left edge
     * [x]. Returns the block's total height in px so the caller can measure-then-place.
     */
    fun drawWrappedTop(
            batch: SpriteBatch,
            text: String,
            x: Float,
            topY: Float,
            maxWidthPx: Float,
            color: Color,
            scale: Int = 1
    ): Float {
        val lines = wrap(text, maxWidthPx, scale)
        val lh = lineHeight(scale)
        for ((i, line) in lines.withIndex())
                drawTop(batch, line, x, topY - i * lh, color, scale)
        return lines.size * lh
    }

    fun dispose() {
        bitmapFont?.dispose()
        fallbackTexture?.dispose()
    }

    companion object {
        const val ADV = 7
        const val CHAR_H = 10 // glyph rows occupy 7
        const val CHAR_W = 6 // 5 px glyph + 1 px spacing
        const val LINE_H = 12
    }
}
