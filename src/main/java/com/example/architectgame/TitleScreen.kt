/*
 * Renders the title screen each frame in a 240 by 540 world: a blueprint grid, a logo, the title
 * text and a card for a randomly picked character, then start and reroll buttons. When SaveSystem
 * reports a save, a wide CONTINUE button appears above a shorter start/reroll pair. Otherwise a
 * taller solo pair uses the same bottom row. Buttons are immediate-mode: each ui.button call draws
 * and is tested for a tap in one step. Starting a run hands the currently shown character to
 * game.startNewRun.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

class TitleScreen(private val game: ArchitectGame) : ScreenAdapter() {

    /**
     * Picked once when the screen is built and replaced only by rerollCharacter, so the card and
     * the character started stay the same.
     */
    private var current: Character = Content.characters.random()

    // Layout: world 240 x 540
    private val startBtnSolo   = Rectangle(18f,  28f, 100f, 44f)
    /**
     * Solo and pair sets share the bottom row. The pair buttons are 32 tall, reaching y 60, so
     * they stay clear of continueBtn at 70..108, which the 44-tall solo START would reach into.
     */
    private val rerollBtnSolo  = Rectangle(124f, 28f, 100f, 36f)
    private val continueBtn    = Rectangle(18f,  70f, 204f, 38f)
    private val startBtnPair   = Rectangle(18f,  28f, 100f, 32f)
    private val rerollBtnPair  = Rectangle(124f, 28f, 100f, 32f)

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        // Runs after the viewport is applied and before any button, so this frame's taps are
        // judged against the current world size.
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        // Drawn in back-to-front order, so the grid lies under the logo, title and card.
        drawBlueprintGrid(ui)
        drawLogoMark(ui)
        drawTitleType(ui)
        drawPortraitCard(ui)

        // Checked every frame, so the layout switches as soon as a save appears or is deleted.
        val hasSave = SaveSystem.exists()
        if (hasSave) {
            if (ui.bigButton(continueBtn, "CONTINUE")) {
                // A save that fails to load is deleted, so the next frame falls back to the solo
                // layout.
                if (!game.loadSavedRun()) SaveSystem.delete()
            }
            if (ui.button(startBtnPair, "NEW RUN")) game.startNewRun(current)
            if (ui.button(rerollBtnPair, "REROLL", Palette.lavender, Palette.bg)) {
                rerollCharacter()
            }
        } else {
            if (ui.bigButton(startBtnSolo, "START")) game.startNewRun(current)
            if (ui.button(rerollBtnSolo, "REROLL", Palette.lavender, Palette.bg)) {
                rerollCharacter()
            }
        }
    }

    // Actions

    private fun rerollCharacter() {
        // With one character the loop below could never find a different id, so the reroll is
        // skipped.
        if (Content.characters.size > 1) {
            var next = Content.characters.random()
            // Draws again until the id differs, so a reroll always shows someone new.
            while (next.id == current.id) next = Content.characters.random()
            current = next
        }
    }

    // Drawing helpers

    private fun drawBlueprintGrid(ui: UiKit) {
        val step = 16f
        val c = Palette.panelDark
        var x = 0f
        // Vertical lines at x 0, 16 up to 240 give 16 lines. Horizontal ones stop at 528, since
        // 544 exceeds 540.
        while (x <= 240f) {
            ui.fill(x, 0f, 1f, 540f, c)
            x += step
        }
        var y = 0f
        while (y <= 540f) {
            ui.fill(0f, y, 240f, 1f, c)
            y += step
        }
        ui.outline(8f, 8f, 224f, 524f, Palette.panelEdge)
    }

    private fun drawLogoMark(ui: UiKit) {
        // The arrow shaft runs from x 144 to 172, and the triangle tip reaches 178.
        val cx = 110f; val cy = 440f; val r = 30f
        ui.ring(cx, cy, r, 2.5f, Palette.text)

        val scale = 5
        val glyphW = scale * PixelFont.CHAR_W
        val glyphH = scale * PixelFont.CHAR_H
        ui.batch.begin()
        // Offsets by half the scaled glyph size so the letter sits centered in the ring.
        ui.font.draw(ui.batch, "A", cx - glyphW / 2f, cy - glyphH / 2f, Palette.text, scale)
        ui.batch.end()

        ui.fill(cx + r + 4f, cy - 1f, 28f, 2f, Palette.text)
        ui.triangle(cx + r + 30f, cy - 5f, cx + r + 38f, cy, cx + r + 30f, cy + 5f, Palette.text)
    }

    private fun drawTitleType(ui: UiKit) {
        ui.fill(28f, 388f, 184f, 2f, Palette.danger)

        val title = "ARCHITECT"
        // Centers each line on x 120, the middle of the 240-wide world.
        val tw = ui.font.width(title, 3)
        ui.batch.begin()
        ui.font.draw(ui.batch, title, 120f - tw / 2f, 360f, Palette.text, 3)

        val sub = "THE GAME"
        val sw = ui.font.width(sub)
        ui.font.draw(ui.batch, sub, 120f - sw / 2f, 348f, Palette.textDim)

        val tag = "SLEEP IS FOR THE LICENSED"
        val gw = ui.font.width(tag)
        ui.font.draw(ui.batch, tag, 120f - gw / 2f, 330f, Palette.ok)
        ui.batch.end()
    }

    private fun drawPortraitCard(ui: UiKit) {
        // The panel spans x 20..220 and y 84..316. The wrap width of 180 from x 30 keeps the
        // backstory inside it.
        ui.panel(20f, 84f, 200f, 232f, "TODAY YOU ARE")

        ui.fill(34f, 230f, 56f, 70f, colorOf(current.colorHex))
        ui.outline(34f, 230f, 56f, 70f, Palette.text)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, current.name, 100f, 296f, Palette.text)
        ui.font.drawTop(ui.batch, current.pronouns, 100f, 280f, Palette.textDim)

        ui.font.drawWrappedTop(ui.batch, current.backstory, 30f, 218f, 180f, Palette.text)
        ui.font.drawTop(ui.batch, "TAP REROLL FOR ANOTHER LIFE", 30f, 96f, Palette.textDim)
        ui.batch.end()
    }
}
