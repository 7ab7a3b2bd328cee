package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.utils.viewport.Viewport

/**
 * Shared primitives and draw-and-hit-test UI helpers for the gameplay views.
 */
class UiKit(val batch: SpriteBatch, val shape: ShapeRenderer, val font: PixelFont) {

    /** Filled axis-aligned rect. */
    fun fill(x: Float, y: Float, w: Float, h: Float, color: Color) {
        // Each helper opens and closes its own ShapeRenderer or SpriteBatch pass, so neither may
        // already be begun when it is called. Each pass is also flushed before returning, which is
        // what makes withClip clip it.
        shape.begin(ShapeRenderer.ShapeType.Filled)
        shape.setColor(color)
        shape.rect(x, y, w, h)
        shape.end()
    }

    /** Filled disc. */
    fun disc(cx: Float, cy: Float, r: Float, color: Color, segments: Int = 24) {
        shape.begin(ShapeRenderer.ShapeType.Filled)
        shape.setColor(color)
        shape.circle(cx, cy, r, segments)
        shape.end()
    }

    /** Ring (circle outline having thickness `thickness`). */
    fun ring(cx: Float, cy: Float, r: Float, thickness: Float, color: Color, holeColor: Color = Palette.bg) {
        shape.begin(ShapeRenderer.ShapeType.Filled)
        shape.setColor(color)
        shape.circle(cx, cy, r, 32)
        // The hole is painted over the outer disc in holeColor, not cut out, so it only looks like
        // a ring on a matching background.
        shape.setColor(holeColor)
        shape.circle(cx, cy, r - thickness, 32)
        shape.end()
    }

    fun triangle(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, color: Color) {
        shape.begin(ShapeRenderer.ShapeType.Filled)
        shape.setColor(color)
        shape.triangle(x1, y1, x2, y2, x3, y3)
        shape.end()
    }

    /** Draws a 1-px outline rect around (x, y, w, h). */
    fun outline(x: Float, y: Float, w: Float, h: Float, color: Color) {
        shape.begin(ShapeRenderer.ShapeType.Filled)
        shape.setColor(color)
        shape.rect(x, y, w, 1f)
        shape.rect(x, y + h - 1f, w, 1f)
        shape.rect(x, y, 1f, h)
        shape.rect(x + w - 1f, y, 1f, h)
        shape.end()
    }

    /**
     * Draws an "architect sheet" panel: a deep body with a 1-px edge, and optional title
     * stamped on a header strip.
     */
    fun panel(x: Float, y: Float, w: Float, h: Float, title: String? = null) {
        fill(x, y, w, h, Palette.panelDark)
        outline(x, y, w, h, Palette.panelEdge)
        if (title != null) {
            // header strip
            fill(x + 1f, y + h - 13f, w - 2f, 12f, Palette.panel)
            fill(x + 1f, y + h - 14f, w - 2f, 1f, Palette.panelEdge)
            batch.begin()
            // The title is drawn after the shapes so it stays on top.
            font.drawTop(batch, title, x + 5f, y + h - 4f, Palette.accent)
            batch.end()
        }
    }

    /**
     * Drafting detail: a dashed rule with a center tick and a right-aligned label.
     */
    fun sectionLine(x: Float, y: Float, w: Float, label: String) {
        val dash = 4f
        var px = x
        while (px < x + w) {
            // Dashes are 4 px with a 2 px gap, and the last one is trimmed to end at x + w. For w
            // = 15, dashes start at 0, 6 and 12 with widths 4, 4 and 3.
            val seg = minOf(dash, x + w - px)
            fill(px, y, seg, 1f, Palette.panelEdge)
            px += dash + 2f
        }
        // center tick
        val cx = x + w * 0.5f
        fill(cx, y - 2f, 1f, 5f, Palette.draftingCream)
        batch.begin()
        val tw = font.width(label)
        font.drawTop(batch, label, x + w - tw, y + 9f, Palette.draftingCream)
        batch.end()
    }

    /**
     * Chunky 3D-looking button: offset shadow + solid fill + hot edge. Returns true on tap.
     */
    fun button(
        rect: Rectangle,
        label: String,
        body: Color = Palette.panel,
        textColor: Color = Palette.text,
        enabled: Boolean = true,
        scale: Int = 1,
    ): Boolean {
        val bg = if (enabled) body else Palette.muted
        val textC = if (enabled) textColor else Palette.textDim
        // shadow
        fill(rect.x + 1f, rect.y - 1f, rect.width, 2f, Palette.shadow)
        // body
        fill(rect.x, rect.y, rect.width, rect.height, bg)
        // bevels
        fill(rect.x, rect.y + rect.height - 1f, rect.width, 1f, Palette.text)
        outline(rect.x, rect.y, rect.width, rect.height, Palette.shadow)
        batch.begin()
        val tw = font.width(label, scale)
        val tx = rect.x + (rect.width - tw) / 2f
        // Centering assumes a glyph height of CHAR_H (10) per scale step.
        val ty = rect.y + (rect.height - PixelFont.CHAR_H * scale) / 2f
        font.draw(batch, label, tx, ty, textC, scale)
        batch.end()
        // A disabled button never reports a tap.
        return enabled && Input.tappedIn(rect)
    }

    /** A bigger primary button for the main call to action. */
    fun bigButton(rect: Rectangle, label: String, enabled: Boolean = true): Boolean {
        val body = if (enabled) Palette.ok else Palette.muted
        // drop shadow
        fill(rect.x + 2f, rect.y - 2f, rect.width, 3f, Palette.shadow)
        fill(rect.x, rect.y, rect.width, rect.height, body)
        // highlight top, deeper shadow bottom
        fill(rect.x, rect.y + rect.height - 2f, rect.width, 2f, Palette.highlight)
        fill(rect.x, rect.y, rect.width, 1f, Palette.okDark)
        outline(rect.x, rect.y, rect.width, rect.height, Palette.shadow)
        batch.begin()
        val tw = font.width(label, 2)
        val tx = rect.x + (rect.width - tw) / 2f
        // The label is drawn at scale 2, so the glyph height is 2 * CHAR_H.
        val ty = rect.y + (rect.height - PixelFont.CHAR_H * 2) / 2f
        font.draw(batch, label, tx, ty, Palette.bg, 2)
        batch.end()
        return enabled && Input.tappedIn(rect)
    }

    /** One of the category tabs on the card deck. Returns true on tap. */
    fun tabPill(rect: Rectangle, label: String, hot: Boolean): Boolean {
        val body = if (hot) Palette.accent else Palette.panel
        val tc = if (hot) Palette.bg else Palette.text
        // Drop shadow + solid body + a bevel
        fill(rect.x + 1f, rect.y - 1f, rect.width, 1f, Palette.shadow)
        fill(rect.x, rect.y, rect.width, rect.height, body)
        if (hot) fill(rect.x, rect.y, rect.width, 2f, Palette.highlight)
        outline(rect.x, rect.y, rect.width, rect.height, Palette.shadow)
        batch.begin()
        val tw = font.width(label)
        val tx = rect.x + (rect.width - tw) / 2f
        val ty = rect.y + (rect.height - PixelFont.CHAR_H) / 2f
        font.draw(batch, label, tx, ty, tc)
        batch.end()
        // A tab reports taps whether or not it is hot.
        return Input.tappedIn(rect)
    }

    /**
     * Runs `block` with drawing scissor-clipped to a rectangle in world coordinates of `viewport`.
     */
    fun withClip(
        viewport: Viewport,
        vx: Float, vy: Float, vw: Float, vh: Float,
        block: () -> Unit,
    ) {
        val sx = (viewport.screenX + vx / viewport.worldWidth * viewport.screenWidth).toInt()
        val sy = (viewport.screenY + vy / viewport.worldHeight * viewport.screenHeight).toInt()
        val sw = (vw / viewport.worldWidth * viewport.screenWidth).toInt()
        val sh = (vh / viewport.worldHeight * viewport.screenHeight).toInt()
        // glScissor takes window pixels from the bottom-left, so world units are scaled by
        // screen/world size and shifted by the viewport's screen offset. With worldWidth 320,
        // screenWidth 960 and screenX 0, vx = 10 gives sx = 30.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST)
        Gdx.gl.glScissor(sx, sy, sw, sh)
        try {
            block()
        } finally {
            // This runs in finally so an exception in block never leaves clipping on for later
            // frames.
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST)
        }
    }

    /**
     * A labeled 0–100 meter drawn in the panel language: a recessed track, a value fill
     * in the given color, and tick marks at quartiles.
     */
    fun meter(x: Float, y: Float, w: Float, label: String, value: Int, color: Color) {
        batch.begin()
        font.drawTop(batch, label, x, y + 14f, Palette.text)
        val num = value.toString()
        font.drawTop(batch, num, x + w - font.width(num), y + 14f, Palette.textDim)
        batch.end()

        val h = 4f
        fill(x, y, w, h, Palette.panelDark)     // recessed track
        outline(x, y, w, h, Palette.shadow)
        // The fill is inset 1 px inside the outline and clamped to 0..100, while the printed
        // number is not clamped. With w = 42 and value 50, f = 20.
        val f = (value.coerceIn(0, 100) / 100f) * (w - 2f)
        fill(x + 1f, y + 1f, f, h - 2f, color)
        // quartile ticks
        for (i in 0..4) {
            // Spacing over w - 1 keeps the last tick inside the right edge. For w = 41, ticks sit
            // at offsets 0, 10, 20, 30 and 40. The end ticks hang 3 px below the track and the
            // inner ones 2 px.
            val tx = x + (w - 1f) * (i / 4f)
            fill(tx, y - if (i == 0 || i == 4) 3f else 2f, 1f, if (i == 0 || i == 4) 3f else 2f, Palette.panelEdge)
        }
    }
}
