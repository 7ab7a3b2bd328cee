/*
 * Runs one sitting of a single ARE division: it draws up to three random questions for that
 * division, shows each with shuffled options, then reveals the answer and explanation, and finally
 * scores the sitting and commits pass or fail to the run's stats. render clears the screen, draws
 * the shared header each frame and dispatches on phase. Tapping an option moves QUESTION to
 * EXPLAIN, and NEXT either returns to QUESTION or, after the last question, goes to RESULT. The
 * result is computed and recorded on the first RESULT frame only and kept in fields, so later
 * frames redraw the same verdict. BACK leaves for a new LifeScreen.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

/** State-machine exam screen.
 *  QUESTION → EXPLAIN (show answer + explanation) → [next] → …→ RESULT
 *  At RESULT the division's pass/fail is committed to state. */
class AreExamScreen(private val game: ArchitectGame, private val division: AreDivision) : ScreenAdapter() {

    /**
     * Filtered to this division, shuffled, then at most three kept; if fewer questions match, the
     * sitting is shorter, because the header and the switch to RESULT both use questions.size.
     */
    private val questions = Content.areQuestions.filter { it.division == division }.shuffled().take(3)
    private var index = 0
    /**
     * Incremented in drawQuestion on a right answer; it drives the SCORE label and later
     * scoreBonus, at 5 points per correct answer.
     */
    private var correct = 0
    private var phase = Phase.QUESTION
    /** Tracks what the player picked so we can show the verdict on EXPLAIN. */
    private var lastChoice = -1
    /** Shuffled display order of answer options. Maps display position → original index. */
    private var optionOrder: List<Int> = emptyList()

    // Cached so the modifier breakdown stays stable across re-renders of RESULT.
    private var resultStack: ModifierStack? = null
    private var resultPasses = false
    /**
     * Set on the first RESULT frame so the attempt count, stat changes and log line are applied
     * once, even though drawResult runs every frame.
     */
    private var resultRecorded = false

    enum class Phase { QUESTION, EXPLAIN, RESULT }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        ui.panel(8f, 8f, 224f, 524f, "ARE: ${division.short}")
        ui.batch.begin()
        ui.font.drawTop(ui.batch, division.full, 16f, 510f, Palette.textDim)
        // After the last NEXT, index equals questions.size, so the cap keeps the header at "Q 3 /
        // 3" instead of "Q 4 / 3".
        ui.font.drawTop(ui.batch, "Q ${(index + 1).coerceAtMost(questions.size)} / ${questions.size}", 16f, 496f, Palette.text)
        val sc = "SCORE: $correct"
        ui.font.drawTop(ui.batch, sc, 224f - ui.font.width(sc), 496f, Palette.accent)
        ui.batch.end()

        when (phase) {
            Phase.QUESTION -> drawQuestion(ui)
            Phase.EXPLAIN   -> drawExplain(ui)
            Phase.RESULT    -> drawResult(ui)
        }
    }

    private fun drawQuestion(ui: UiKit) {
        val q = questions[index]
        // An empty order marks a fresh question; shuffling only then keeps the options in place
        // across frames until drawExplain clears it.
        if (optionOrder.isEmpty()) optionOrder = q.options.indices.shuffled()

        ui.batch.begin()
        val bodyH = ui.font.drawWrappedTop(ui.batch, q.prompt, 16f, 478f, 208f, Palette.text)
        ui.batch.end()
        var y = 478f - bodyH - 10f

        for ((displayPos, originalIdx) in optionOrder.withIndex()) {
            val opt = q.options[originalIdx]
            val lines = ui.font.wrap("${('A' + displayPos)}. $opt", 200f)
            // Each row is 10 units per wrapped line plus 12 of padding, so a two-line option is 32
            // high.
            val rowH = lines.size * 10f + 12f
            val r = Rectangle(14f, y - rowH, 212f, rowH)
            ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
            ui.fill(r.x, r.y, r.width, r.height, Palette.panel)
            ui.fill(r.x, r.y + r.height - 1f, r.width, 1f, Palette.text)
            ui.outline(r.x, r.y, r.width, r.height, Palette.shadow)
            ui.batch.begin()
            for ((li, line) in lines.withIndex()) {
                ui.font.drawTop(ui.batch, line, r.x + 6f, r.y + r.height - 5f - li * 10f, Palette.text)
            }
            ui.batch.end()
            // The tap is checked while drawing, so the phase changes but the remaining rows still
            // draw this frame; originalIdx, not the display position, is compared with
            // correctIndex.
            if (Input.tappedIn(r)) {
                lastChoice = originalIdx
                if (originalIdx == q.correctIndex) correct++
                phase = Phase.EXPLAIN
            }
            y -= 4f + rowH
            // Once rows reach y 90, the remaining options are neither drawn nor tappable.
            if (y < 90f) break
        }
    }

    private fun drawExplain(ui: UiKit) {
        val q = questions[index]
        val ok = lastChoice == q.correctIndex

        // Letter of the correct answer in the shuffled display order.
        val displayLetter: Char = if (optionOrder.isNotEmpty()) {
            // This maps the correct answer back to its shown letter: with optionOrder [2, 0, 3, 1]
            // and correctIndex 3, indexOf returns 2, so the letter is C.
            val displayPos = optionOrder.indexOf(q.correctIndex)
            if (displayPos >= 0) ('A' + displayPos) else ('A' + q.correctIndex)
        } else ('A' + q.correctIndex)

        ui.batch.begin()
        ui.font.drawTop(ui.batch, if (ok) "CORRECT" else "INCORRECT", 16f, 478f,
            if (ok) Palette.ok else Palette.danger)
        ui.font.drawTop(ui.batch, "ANSWER: $displayLetter", 16f, 462f, Palette.text)
        // The returned height places the explanation 10 units below the wrapped answer text.
        val ansH = ui.font.drawWrappedTop(ui.batch, q.options[q.correctIndex], 16f, 448f, 208f, Palette.text)
        ui.font.drawWrappedTop(ui.batch, q.explanation, 16f, 448f - ansH - 10f, 208f, Palette.textDim)
        ui.batch.end()

        val r = Rectangle(40f, 60f, 160f, 36f)
        if (ui.bigButton(r, "NEXT")) {
            index++
            phase = if (index >= questions.size) Phase.RESULT else Phase.QUESTION
            // Clearing the order makes drawQuestion reshuffle options for the next question.
            optionOrder = emptyList() // re-shuffle for the next question
        }
    }

    private fun drawResult(ui: UiKit) {
        val state = game.state

        // --- Compute result on first visit only ---
        if (resultStack == null) {
            // This is read before the increment in the recording block, so a first sitting counts
            // zero prior attempts.
            val attempts = state.stats.areAttempts[division.ordinal]
            // Example: technical 24, two correct, energy 70 and one prior attempt give 24 + 10 + 3
            // + 2 - 3 = 36 from the lines, alongside a roll of 0 to 15 and a threshold of 50.
            val roll        = (0..15).random()
            val techBonus  = minOf(state.stats.technical, 30)   // technical mastery
            val scoreBonus = correct * 5                          // quiz performance (0–15)
            // Energy 100 gives 5 and energy 70 gives 3; the value is listed as a positive line.
            val energyPen  = (state.stats.energy / 20).coerceAtMost(5)  // 0–5 from energy
            // Two per earlier attempt, reaching the cap of 6 at three attempts.
            val priorBonus = (attempts * 2).coerceAtMost(6)        // experience from earlier attempts

            val stack = ModifierStack(
                title = "ARE EXAM: ${division.short}",
                threshold = 50,
                randomRoll = roll,
                lines = listOf(
                    ModifierLineEntry("Technical (cap 30)",     techBonus),
                    ModifierLineEntry("Quiz performance",        scoreBonus),
                    ModifierLineEntry("Energy on exam day",      energyPen),
                    ModifierLineEntry("Prior attempts",          priorBonus, attempts > 0),
                    ModifierLineEntry("Structural friction",     -3),
                )
            )
            resultStack = stack
            resultPasses = stack.passes()
        }

        // --- Record stats once (guards against re-render double-counting) ---
        if (!resultRecorded) {
            resultRecorded = true
            // The attempt counts whether the sitting passes or fails.
            state.stats.areAttempts[division.ordinal]++
            if (resultPasses) {
                state.stats.arePassed[division.ordinal] = true
                state.stats.apply(mapOf("confidence" to 6, "stress" to -6, "technical" to 3))
            } else {
                state.stats.apply(mapOf("confidence" to -5, "stress" to 12))
            }
            val passTexts = listOf(
                "PASSED ${division.short}.",
                "${division.short}: passed. One fewer to go.",
                "${division.short}: passed. You close the laptop slowly.",
                "PASSED ${division.short}. The score doesn't matter. It's done.",
            )
            val failTexts = listOf(
                "Failed ${division.short}. The score sheet doesn't tell you which questions.",
                "${division.short} didn't go your way. Sixty days until the next sitting.",
                "Failed ${division.short}. You stare at the screen for a while.",
                "Failed ${division.short}. You walk to the parking lot and sit in the car.",
                "Failed ${division.short}. The Prometric lobby is very quiet on the way out.",
            )
            // One flavour line is picked at random from the pass or fail list.
            state.logLine(
                if (resultPasses) passTexts.random()
                else failTexts.random()
            )
        }

        // --- Draw ---
        ui.batch.begin()
        val verdict = if (resultPasses) "PASSED" else "FAILED"
        val vw = ui.font.width(verdict, scale = 2)
        ui.font.drawTop(ui.batch, verdict, 120f - vw / 2f, 478f,
            if (resultPasses) Palette.ok else Palette.danger, scale = 2)
        ui.batch.end()

        resultStack?.let { ui.drawModifierStack(it, 14f, 458f, 212f) }

        ui.batch.begin()
        // This counts every passed division, including those from earlier sittings.
        val count = state.stats.arePassed.count { it }
        val countText = "${count} OF 6 DIVISIONS COMPLETE"
        ui.font.drawTop(ui.batch, countText, 120f - ui.font.width(countText) / 2f, 130f, Palette.textDim)
        ui.batch.end()

        val r = Rectangle(40f, 60f, 160f, 36f)
        if (ui.bigButton(r, "BACK")) game.screen = LifeScreen(game)
    }
}
