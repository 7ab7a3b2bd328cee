/*
 * Runs a three-step fellowship application wizard: pick an Object of Nomination, pick reference
 * letters, then review and submit. Each frame clears the screen, points both renderers at the
 * viewport camera and refreshes Input, then draws the header, the body for the current step and
 * the footer. Every choice is written straight into game.state.faia, so it survives leaving and
 * reopening the screen, while the step itself resets with each new screen instance. If faia is
 * null, the body draws nothing. Submitting charges the fee, rolls a jury modifier, evaluates
 * FaiaSystem.stack and records the pass or denial before returning to LifeScreen.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

class FaiaApplicationScreen(private val game: ArchitectGame) : ScreenAdapter() {

    /**
     * The declaration order is the wizard order, and render, drawHeader and drawFooter each switch
     * on it, so a new step needs a case in all three.
     */
    enum class Step { OBJECT, LETTERS, REVIEW }

    private var step = Step.OBJECT

    /**
     * World-unit footer buttons: nextBtn starts 10 units past the end of backBtn (8+60) and ends
     * at 232.
     */
    private val backBtn = Rectangle(8f, 12f, 60f, 32f)
    private val nextBtn = Rectangle(78f, 12f, 154f, 32f)

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        // Input is refreshed before any drawing, so the tap checks inside the draw functions see
        // this frame's touches.
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        drawHeader(ui)
        when (step) {
            Step.OBJECT -> drawObjectPicker(ui)
            Step.LETTERS -> drawLetterPicker(ui)
            Step.REVIEW -> drawReview(ui)
        }
        drawFooter(ui)
    }

    private fun drawHeader(ui: UiKit) {
        ui.fill(0f, 504f, 240f, 36f, Palette.panel)
        ui.fill(0f, 502f, 240f, 2f, Palette.panelEdge)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, "FAIA APPLICATION", 6f, 534f, Palette.text)
        val sub = when (step) {
            Step.OBJECT -> "Step 1 / 3 — Object"
            Step.LETTERS -> "Step 2 / 3 — Letters"
            Step.REVIEW -> "Step 3 / 3 — Review"
        }
        ui.font.drawTop(ui.batch, sub, 6f, 518f, Palette.textDim)
        val s = game.state.faia
        // pastDenials counts earlier denials, so the attempt shown is one higher; after one denial
        // it reads ATTEMPT 2/3, and on a first attempt the warning is hidden.
        if (s != null && s.pastDenials > 0) {
            val warn = "ATTEMPT ${s.pastDenials + 1}/3"
            val w = ui.font.width(warn)
            // The text is right-aligned by subtracting its measured width from x = 234.
            ui.font.drawTop(ui.batch, warn, 234f - w, 518f, Palette.danger)
        }
        ui.batch.end()
    }

    private fun drawObjectPicker(ui: UiKit) {
        val s = game.state
        val f = s.faia ?: return
        ui.batch.begin()
        ui.font.drawWrappedTop(
            ui.batch,
            "Pick the Object of Nomination that defines your case.",
            12f, 488f, 216f, Palette.text
        )
        ui.batch.end()
        // Cards are 78 tall and placed every 84 units, so card i spans y from 380-84i to 458-84i,
        // with a 6-unit gap between cards.
        var y = 458f
        for (obj in FaiaObject.values()) {
            val score = FaiaSystem.objectScore(s, obj)
            // Only credible objects can be selected (see the tap check below); the stripe, score
            // text and bar colour all follow this flag.
            val credible = score >= obj.credibilityFloor
            val r = Rectangle(12f, y - 78f, 216f, 78f)
            val bg = if (f.obj == obj) Palette.panel else Palette.panelDark
            ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
            ui.fill(r.x, r.y, r.width, r.height, bg)
            ui.outline(r.x, r.y, r.width, r.height, if (f.obj == obj) Palette.accent else Palette.panelEdge)

            val scoreColor = if (credible) Palette.ok else Palette.muted
            ui.fill(r.x, r.y, 3f, r.height, scoreColor)

            ui.batch.begin()
            ui.font.drawTop(ui.batch, obj.full, r.x + 8f, r.y + r.height - 4f, Palette.text)
            ui.font.drawTop(ui.batch, "Score: $score / ${obj.credibilityFloor}", r.x + 8f, r.y + r.height - 18f, if (credible) Palette.ok else Palette.muted)
            // Score bar
            ui.batch.end()

            val barW = 200f
            ui.fill(r.x + 8f, r.y + 26f, barW, 4f, Palette.shadow)
            // The bar is full at 1.5 times the floor, so a score equal to the floor fills two
            // thirds. With floor 20, a score of 20 gives 20/30 ≈ 0.67, a score of 40 clamps to 1,
            // and a negative score clamps to 0.
            val fill = (score.toFloat() / (obj.credibilityFloor * 1.5f)).coerceIn(0f, 1f)
            ui.fill(r.x + 8f, r.y + 26f, barW * fill, 4f, scoreColor)

            ui.batch.begin()
            ui.font.drawTop(ui.batch,
                if (credible) "CREDIBLE — jury would consider" else "Below floor — gaps would show",
                r.x + 8f, r.y + 18f, Palette.textDim
            )
            if (f.obj == obj) {
                val mark = "SELECTED"
                val mw = ui.font.width(mark)
                ui.font.drawTop(ui.batch, mark, r.x + r.width - mw - 8f, r.y + r.height - 4f, Palette.accent)
            }
            ui.batch.end()

            // A tap on a card below the floor does nothing, and nothing here clears f.obj, so an
            // object chosen earlier stays selected even if its score later falls below the floor.
            if (Input.tappedIn(r) && credible) f.obj = obj
            y -= 84f
        }
    }

    private fun drawLetterPicker(ui: UiKit) {
        val s = game.state
        val f = s.faia ?: return
        ui.batch.begin()
        ui.font.drawWrappedTop(
            ui.batch,
            "Pick 5 reference letters. Sponsor (Leon) auto-included.",
            12f, 488f, 216f, Palette.text
        )
        ui.font.drawTop(ui.batch, "Selected: ${f.letters.size}/5", 12f, 462f, Palette.accent)
        ui.batch.end()

        // Auto-include Leon
        val leon = s.npcs["client_leon"]
        // Leon is added once his affinity reaches 25, but the list below needs 30 and an active
        // NPC. With affinity 25–29 he is counted among the letters and shown in the review, yet
        // has no row here.
        if (leon != null && leon.affinity >= 25 && !f.letters.contains("client_leon")) {
            // He counts toward the five, so when five are already picked the latest pick makes room.
            if (f.letters.size >= 5) f.letters.removeAt(f.letters.size - 1)
            f.letters.add("client_leon")
        }

        // Highest affinity comes first; the sort is stable, so ties keep the map's iteration
        // order.
        val eligible = s.npcs.values.filter { it.active && it.affinity >= 30 }
            .sortedByDescending { it.affinity }

        val viewTop = 446f
        val viewBot = 60f
        val viewH = viewTop - viewBot
        val rowH = 28f
        val totalH = eligible.size * rowH
        // Each row takes 28 of the 386-unit view. Thirteen or fewer rows fit (364), so maxScroll
        // is 0; twenty rows need 560, giving a maxScroll of 174.
        val maxScroll = (totalH - viewH).coerceAtLeast(0f)

        val listRect = Rectangle(8f, viewBot, 224f, viewH)
        // A drag can only start with a press inside the list, but it lasts until release even if
        // the finger leaves the list.
        if (Input.justPressed && listRect.contains(Input.x, Input.y)) dragging = true
        if (!Input.pressed) dragging = false
        if (dragging) scroll += Input.deltaY
        // Clamping every frame also pulls scroll back into range when the eligible list shrinks.
        scroll = scroll.coerceIn(0f, maxScroll)

        // Drawing is clipped to the list band, so rows that are partly scrolled out are cut at the
        // edges.
        ui.withClip(game.viewport, 4f, viewBot, 232f, viewH) {
            eligible.forEachIndexed { i, npc ->
                val rowTop = viewTop - i * rowH + scroll
                val rowBot = rowTop - (rowH - 2f)
                // Skips rows that lie wholly below the view or more than a row above it; the clip
                // handles the partial ones.
                if (rowTop < viewBot || rowBot > viewTop + rowH) return@forEachIndexed
                val r = Rectangle(12f, rowBot, 216f, rowH - 2f)
                val picked = f.letters.contains(npc.id)
                val isLeon = npc.id == "client_leon"
                ui.fill(r.x, r.y, r.width, r.height, if (picked) Palette.panel else Palette.panelDark)
                ui.outline(r.x, r.y, r.width, r.height, Palette.panelEdge)
                ui.batch.begin()
                // Leon always shows [L], whether or not he is in the list; other rows show [x]
                // when picked and [ ] otherwise.
                val mark = if (isLeon) "[L] " else if (picked) "[x] " else "[ ] "
                ui.font.drawTop(ui.batch, mark + npc.name, r.x + 6f, r.y + r.height - 4f, Palette.text)
                ui.font.drawTop(ui.batch, "${npc.role}  aff ${npc.affinity}", r.x + 6f, r.y + 8f, Palette.textDim)
                ui.batch.end()
                // Taps are ignored while dragging so a scroll gesture doesn't toggle a row, and
                // outside the list, so the clipped part of a row doesn't take a footer tap. Leon
                // can't be removed, and since he counts toward the cap, at most four others can be
                // picked alongside him.
                if (!dragging && !isLeon && listRect.contains(Input.x, Input.y) && Input.tappedIn(r)) {
                    // Once five letters are held, adding another is silently ignored; the NEED 5
                    // label in the footer is the only cue.
                    if (picked) f.letters.remove(npc.id)
                    else if (f.letters.size < 5) f.letters.add(npc.id)
                }
            }
        }
    }
    /**
     * Kept on the screen instance, so the scroll position and drag state carry across step changes
     * but start fresh on a new screen.
     */
    private var scroll = 0f
    private var dragging = false

    private fun drawReview(ui: UiKit) {
        val s = game.state
        val f = s.faia ?: return
        ui.batch.begin()
        var y = 488f
        ui.font.drawTop(ui.batch, "OBJECT", 12f, y, Palette.accent); y -= 12f
        // Shows the stored choices as they are; a letter whose NPC is missing falls back to its
        // raw id.
        ui.font.drawTop(ui.batch, f.obj?.full ?: "(none)", 12f, y, Palette.text); y -= 18f
        ui.font.drawTop(ui.batch, "LETTERS", 12f, y, Palette.accent); y -= 12f
        f.letters.forEach {
            val n = s.npcs[it]?.name ?: it
            ui.font.drawTop(ui.batch, "• $n", 16f, y, Palette.text); y -= 11f
        }
        y -= 6f
        ui.font.drawTop(ui.batch, "FEE", 12f, y, Palette.accent); y -= 12f
        ui.font.drawTop(ui.batch, if (f.feePaid) "\$450 paid" else "\$450 due on submit", 12f, y, Palette.text)
        y -= 18f
        val stack = FaiaSystem.stack(s)
        ui.font.drawTop(ui.batch, "JURY PREVIEW", 12f, y, Palette.accent); y -= 12f
        // Only lines with show set and hidden unset are listed. Zero values print as +0 and
        // negative values are drawn in the danger colour.
        stack.lines.filter { it.show && !it.hidden }.forEach { line ->
            ui.font.drawTop(ui.batch, line.label, 16f, y, Palette.textDim)
            val v = if (line.value >= 0) "+${line.value}" else "${line.value}"
            val vw = ui.font.width(v)
            ui.font.drawTop(ui.batch, v, 224f - vw, y, if (line.value < 0) Palette.danger else Palette.text)
            y -= 11f
        }
        // Have is the sum of the visible lines only, compared with the threshold here rather than
        // through passes().
        val visibleSum = stack.lines.filter { it.show && !it.hidden }.sumOf { it.value }
        ui.font.drawTop(ui.batch, "Need: ${stack.threshold} (excl. roll)", 12f, y, Palette.text)
        val sw = ui.font.width("Have: $visibleSum")
        ui.font.drawTop(ui.batch, "Have: $visibleSum", 224f - sw, y, if (visibleSum >= stack.threshold) Palette.ok else Palette.danger)
        ui.batch.end()
    }

    private fun drawFooter(ui: UiKit) {
        ui.fill(0f, 0f, 240f, 56f, Palette.panel)
        ui.fill(0f, 56f, 240f, 1f, Palette.panelEdge)
        // BACK on the first step leaves for a new LifeScreen; the choices stay in state.
        if (ui.button(backBtn, "BACK", Palette.panelDark, Palette.text)) {
            when (step) {
                Step.OBJECT -> game.setScreen(LifeScreen(game))
                Step.LETTERS -> step = Step.OBJECT
                Step.REVIEW -> step = Step.LETTERS
            }
        }
        val f = game.state.faia
        // On the Letters step, five letters including Leon are required. A NEXT button that can't
        // advance is still drawn, muted, and its taps are ignored.
        val canAdvance = when (step) {
            Step.OBJECT -> f?.obj != null
            Step.LETTERS -> (f?.letters?.size ?: 0) >= 5
            Step.REVIEW -> true
        }
        when (step) {
            Step.OBJECT -> if (ui.button(nextBtn, "NEXT", if (canAdvance) Palette.ok else Palette.muted, Palette.bg) && canAdvance) step = Step.LETTERS
            Step.LETTERS -> if (ui.button(nextBtn, if (canAdvance) "REVIEW" else "NEED 5", if (canAdvance) Palette.ok else Palette.muted, Palette.bg) && canAdvance) step = Step.REVIEW
            // Submit is always enabled; the money check happens inside submitNow.
            Step.REVIEW -> if (ui.button(nextBtn, "SUBMIT (\$450)", Palette.ok, Palette.bg)) submitNow()
        }
    }

    private fun submitNow() {
        val s = game.state
        val f = s.faia ?: return
        // If funds are short, the screen logs and exits with no change to faia.
        if (s.stats.money < 450) { s.logLine("Can't submit FAIA: \$450 short."); game.setScreen(LifeScreen(game)); return }
        s.stats.money -= 450
        f.feePaid = true
        f.submitted = true
        f.lastAttemptMonth = s.calendar.absoluteMonth

        // Pass/fail is resolved immediately on submit.
        val mod = (-15..10).random()
        f.juryModifier = mod
        val stack = FaiaSystem.stack(s)
        if (stack.passes()) {
            s.logLine("FAIA: ELEVATED. The letters land in May.")
            s.setFlag("is_faia")
            s.stats.reputation += 15
            s.stats.confidence += 10
            s.addAccomplishment(AccCategory.AWARD, "Elevated to FAIA (m${s.calendar.absoluteMonth})", 5, listOf("fellowship", "major"))
        } else {
            // A denial resets submitted, fee and letters, so the next attempt is charged again and
            // Leon is re-added on the letter step; the chosen object is kept. The third denial
            // also sets the permanent flag.
            f.pastDenials += 1
            f.submitted = false
            f.feePaid = false
            f.letters.clear()
            s.logLine("FAIA: DENIED (attempt #${f.pastDenials}/3). The cycle reopens next year.")
            if (f.pastDenials >= 3) {
                s.setFlag("faia_permanently_denied")
                s.logLine("Leon won't sponsor a fourth submission. The Fellowship door closes.")
            }
        }
        // Both outcomes, pass or denial, end on a new LifeScreen.
        game.setScreen(LifeScreen(game))
    }
}
