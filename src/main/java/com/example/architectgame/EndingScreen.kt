/*
 * Draws the closing screen for one ending on every frame. It clears to the background colour,
 * applies the viewport and points both the sprite batch and the shape renderer at its camera. It
 * then draws a decorative row of blocks and a panel holding the ending's text, the friends who
 * came, and the final stats. The title button is checked last.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

/** Closing screen shown when the player reaches an ending. */
class EndingScreen(private val game: ArchitectGame, endingId: String) : ScreenAdapter() {

    /**
     * An unknown id falls back to the first ending, and `first()` throws if `Content.endings` is
     * empty.
     */
    private val ending = Content.endings.find { it.id == endingId } ?: Content.endings.first()
    private val titleBtn = Rectangle(40f, 24f, 160f, 40f)

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        // Row of blocks along the top edge
        for (i in 0 until 8) {
            // For example, at i=3 the block is 18+21%14=25 wide and 24+39%60=63 tall, placed at
            // x=98.
            val w = 18f + (i * 7) % 14
            val h = 24f + (i * 13) % 60
            val x = 8f + i * 30f
            ui.fill(x, 460f, w, h, if (i % 2 == 0) Palette.panel else Palette.panelEdge)
        }

        ui.panel(8f, 80f, 224f, 380f, ending.title)
        ui.batch.begin()
        if (ending.isFaia) {
            val tag = "** FELLOWSHIP **"
            ui.font.drawTop(ui.batch, tag, 120f - ui.font.width(tag) / 2f, 442f, Palette.accent)
        }
        val bodyH = ui.font.drawWrappedTop(ui.batch, ending.flavor, 16f, 426f, 208f, Palette.text)
        // The heading and the ten-years text are pushed down by the wrapped flavor text's height,
        // so longer flavor text moves both lower.
        val y2 = 420f - bodyH - 6f
        ui.font.drawTop(ui.batch, "TEN YEARS LATER...", 16f, y2, Palette.accent)
        ui.font.drawWrappedTop(
            ui.batch, ending.tenYears, 16f, 408f - bodyH - 18f, 208f, Palette.textDim)
        // who came
        val faces = game.state.npcs.values.filter { it.active && it.affinity >= 50 }
            .sortedByDescending { it.affinity }.take(4).joinToString(", ") { it.name }
        // `joinToString` on an empty list yields an empty string, so this branch runs only when at
        // least one active NPC has affinity 50 or more.
        if (faces.isNotBlank()) {
            ui.font.drawTop(ui.batch, "WHO CAME:", 16f, 200f, Palette.draftingCream)
            ui.font.drawWrappedTop(ui.batch, faces, 16f, 188f, 208f, Palette.text)
        } else {
            ui.font.drawTop(ui.batch, "YOU WALKED IN ALONE.", 16f, 200f, Palette.muted)
        }
        val s = game.state.stats
        ui.font.drawTop(ui.batch, "FINAL STATS", 16f, 156f, Palette.text)
        ui.font.drawTop(ui.batch, "DSN ${s.design}  TCH ${s.technical}  MGT ${s.management}", 16f, 142f, Palette.textDim)
        ui.font.drawTop(ui.batch, "VOI ${s.voice}  WHM ${s.whimsy}  $${s.money}", 16f, 130f, Palette.textDim)
        ui.batch.end()

        // A true result replaces this screen with a new `TitleScreen`.
        if (ui.bigButton(titleBtn, "TITLE")) game.setScreen(TitleScreen(game))
    }
}
