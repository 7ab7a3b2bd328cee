/*
 * Builds a bitmap font from a bundled TTF at most once and caches it, returning null if the file
 * is absent or generation throws.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator

/** Loads JetBrainsMono-Regular.ttf if present at fonts/ in assets, with a graceful fallback
 *  to the bundled PixelFont if not. */
object FontLoader {
  private var attempted = false
  private var bitmap: BitmapFont? = null

  fun tryLoadJetBrainsMono(sizePx: Int = 14): BitmapFont? {
    // Later calls return the cached result, including a cached null after a failure, so the first
    // sizePx wins.
    if (attempted) return bitmap
    attempted = true
    return try {
      val file = Gdx.files.internal("fonts/JetBrainsMono-Regular.ttf")
      if (!file.exists()) {
        Gdx.app?.log("FontLoader", "no TTF found at fonts/JetBrainsMono-Regular.ttf; using PixelFont")
        null
      } else {
        val generator = FreeTypeFontGenerator(file)
        val params = FreeTypeFontGenerator.FreeTypeFontParameter().apply {
          this.size = sizePx
          color = Color.WHITE
          // Nearest filtering keeps glyph edges sharp when scaled.
          minFilter = Texture.TextureFilter.Nearest
          magFilter = Texture.TextureFilter.Nearest
        }
        val font = generator.generateFont(params)
        // The generator is no longer needed once the font exists, so it is released here.
        generator.dispose()
        bitmap = font
        font
      }
    } catch (e: Exception) {
      Gdx.app?.error("FontLoader", "TTF load failed: ${e.message}")
      null
    }
  }
}
