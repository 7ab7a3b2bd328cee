/*
 * Shows a scrolling list of job or career offers, lets the player open one in a detail view, and
 * on ACCEPT writes the choice into the game state and switches to LifeScreen. Each frame, render
 * clears the screen, updates Input, draws the header, then either the list or the detail view,
 * then the footer. The shared selectedIndex decides which view is drawn: a card tap sets it, BACK
 * clears it, and ACCEPT commits the offer it points to. Input is updated before any drawing
 * because the draw methods also read taps and drags.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

/**
 * Full-screen career picker. Two modes:
 *
 *  - [Mode.FIRST_JOB] — picks the Stage.INTERNSHIP track ([FirstJob]).
 *  - [Mode.CAREER_BRANCH] — picks the Stage.CAREER direction
 *    ([CareerBranch]).
 */
class CareerSelectScreen(
    private val game: ArchitectGame,
    private val mode: Mode
) : ScreenAdapter() {

    /**
     * Chooses both which offers are built and which state field commit writes.
     */
    enum class Mode { FIRST_JOB, CAREER_BRANCH }

    /**
     * For each mode only one of firstJob or careerBranch is set; commit reads the field that
     * matches the current mode, and the other stays null.
     */
    private data class Offer(
        val title: String,
        val location: String,
        val vibe: String,
        val pros: List<String>,
        val cons: List<String>,
        val firstJob: FirstJob? = null,
        val careerBranch: CareerBranch? = null
    )

    /**
     * Built once, when the screen is constructed: three offers for FIRST_JOB and six for
     * CAREER_BRANCH. selectedIndex and the card index refer to positions in this list.
     */
    private val offers: List<Offer> =
        when (mode) {
            Mode.FIRST_JOB -> listOf(
                Offer("Big Firm Internship", "Downtown — 800-person glass tower",
                    "Billable hours, drafting standards, the elevator-pitch architects.",
                    listOf("Stable paycheck", "Brand on the resume", "Mentor pool"),
                    listOf("Cell D27 through G408", "Two years before you touch a real design"),
                    firstJob = FirstJob.BIG_FIRM),
                Offer("Small Studio", "A converted machine shop, 8 desks",
                    "You'll touch every project. Coffee is yours to make.",
                    listOf("Wear every hat", "See projects start to finish", "Real mentorship"),
                    listOf("Lower pay", "Owner's mood IS the office culture"),
                    firstJob = FirstJob.SMALL_FIRM),
                Offer("Public Sector", "City planning department",
                    "Pension. Predictable hours. Civic work that ships slowly.",
                    listOf("Hours you can plan a life around", "Civic mission"),
                    listOf("Slowest design feedback loop you'll ever experience", "Bureaucracy"),
                    firstJob = FirstJob.PUBLIC_SECTOR)
            )
            Mode.CAREER_BRANCH -> listOf(
                Offer("Big Firm Track", "Same downtown tower, now with your name on a card",
                    "Salary jumps. You manage juniors. The work is broad.",
                    listOf("Six figures", "Real project leadership", "Resume bulletproofing"),
                    listOf("Politics", "You're a line item now"),
                    careerBranch = CareerBranch.BIG_FIRM),
                Offer("Small Firm Partner Track", "The studio you interned at — they want you back",
                    "You'll be a partner inside five years if it works.",
                    listOf("Equity stake on the table", "Design control", "Loyalty earned"),
                    listOf("Lower base", "Risk if the firm falters"),
                    careerBranch = CareerBranch.SMALL_FIRM),
                Offer("Hang Your Own Shingle", "A spare bedroom and a single LLC",
                    "Your name on the door. Your name on the lawsuit.",
                    listOf("Total control", "Highest ceiling"),
                    listOf("Highest floor too", "Marketing is your second job"),
                    careerBranch = CareerBranch.OWN_PRACTICE),
                Offer("Teach", "Visiting critic at your alma mater",
                    "Studio crits, theory seminars, summers off.",
                    listOf("Influence the next cohort", "Intellectual freedom"),
                    listOf("Adjunct pay", "Tenure track is its own ARE"),
                    careerBranch = CareerBranch.TEACHING),
                Offer("Public Interest Practice", "A non-profit housing collaborative",
                    "Mission-driven, modest pay, real communities.",
                    listOf("Meaningful work", "Supportive cohort"),
                    listOf("Lowest pay of the branches", "Funding cycles dictate the calendar"),
                    careerBranch = CareerBranch.PUBLIC_INTEREST),
                Offer("Atelier", "A loft with two collaborators and a kiln",
                    "Gallery shows, paper architecture, occasional buildings.",
                    listOf("Whimsy is the point", "Critical respect"),
                    listOf("Income is irregular", "Buildings are rare"),
                    careerBranch = CareerBranch.ATELIER)
            )
        }

    /**
     * -1 means the list view is shown. Any other value is an index into offers, shown in the
     * detail view and enabling the footer buttons.
     */
    private var selectedIndex = -1
    /**
     * Added to every row's top edge, so a larger value moves the rows up. drawList clamps it to
     * 0..maxScroll.
     */
    private var scroll = 0f
    /**
     * True while a press that started inside the list is still held. It blocks card selection, so
     * ending a drag over a card does not open it.
     */
    private var dragging = false

    // List viewport — sits between the header (top) and the footer (bottom).
    private val viewTop = 470f
    /**
     * Sits just above the footer's edge line at y 56.
     */
    private val viewBot = 60f
    /**
     * Row pitch. Cards are drawn rowH - 4 = 48 tall, which leaves a 4-unit gap between them.
     */
    private val rowH    = 52f

    /**
     * Both footer buttons are only drawn and hit-tested in the detail view.
     */
    private val backBtn    = Rectangle(8f,  12f, 60f, 32f)
    private val confirmBtn = Rectangle(78f, 12f, 154f, 32f)

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined

        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        drawHeader(ui)
        // The detail view replaces the list entirely. scroll is left untouched, so BACK returns to
        // the same list position.
        if (selectedIndex >= 0) drawDetail(ui) else drawList(ui)
        drawFooter(ui)
    }

    private fun drawHeader(ui: UiKit) {
        ui.fill(0f, 504f, 240f, 36f, Palette.panel)
        ui.fill(0f, 502f, 240f, 2f, Palette.panelEdge)

        ui.batch.begin()
        val title = if (mode == Mode.FIRST_JOB) "FIRST JOB" else "CAREER PATH"
        ui.font.drawTop(ui.batch, title, 6f, 534f, Palette.text)
        ui.font.drawTop(ui.batch, game.state.character.name,
            6f, 518f, Palette.textDim)
        val hint = "TAP A CARD"
        val hw = ui.font.width(hint)
        ui.font.drawTop(ui.batch, hint, 234f - hw, 518f, Palette.accent)
        ui.batch.end()
    }

    private fun drawList(ui: UiKit) {
        val viewH  = viewTop - viewBot
        val totalH = offers.size * rowH
        // Example: viewH = 470 - 60 = 410. Six offers give totalH = 312, which is below 410, so
        // maxScroll is 0 and the clamp holds scroll at 0. Scrolling only starts once totalH
        // exceeds viewH.
        val maxScroll = (totalH - viewH).coerceAtLeast(0f)
        val listRect = Rectangle(8f, viewBot, 224f, viewH)

        // A drag can begin only on the frame a press starts inside the list rectangle. Releasing
        // anywhere ends it.
        if (Input.justPressed && listRect.contains(Input.x, Input.y)) dragging = true
        if (!Input.pressed) dragging = false
        // Input.deltaY is added unchanged, so the scroll direction follows Input's own sign
        // convention.
        if (dragging) scroll += Input.deltaY
        scroll = scroll.coerceIn(0f, maxScroll)

        ui.withClip(game.viewport, 4f, viewBot, 232f, viewH) {
            offers.forEachIndexed { i, off ->
                val rowTop = viewTop - i * rowH + scroll
                val rowBot = rowTop - (rowH - 4f)
                // Skips rows lying wholly below the view. Rows that are only partly visible are
                // drawn and trimmed by the clip.
                if (rowTop < viewBot) return@forEachIndexed
                // Skips rows whose bottom sits more than one row above the view top.
                if (rowBot > viewTop + rowH) return@forEachIndexed
                drawOfferCard(ui, off, rowBot, rowH - 4f, i)
            }
        }
    }

    /**
     * Draws one card and also hit-tests it, so a selection is made during rendering. The switch to
     * the detail view appears on the next frame.
     */
    private fun drawOfferCard(ui: UiKit, off: Offer, y: Float, h: Float, index: Int) {
        val r = Rectangle(12f, y, 216f, h)
        // A 2-unit shadow strip, shifted 1 right and 1 down under the card's bottom edge.
        ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
        ui.fill(r.x, r.y, r.width, r.height, Palette.panel)
        ui.outline(r.x, r.y, r.width, r.height, Palette.panelEdge)
        // A 3-unit accent bar down the card's left edge.
        ui.fill(r.x, r.y, 3f, r.height, Palette.accent)

        ui.batch.begin()
        ui.font.drawTop(ui.batch, off.title,
            r.x + 8f, r.y + r.height - 4f, Palette.text)
        ui.font.drawTop(ui.batch, off.location,
            r.x + 8f, r.y + r.height - 16f, Palette.textDim)
        // Cards show only one line of the vibe, cut to its first 40 characters. The detail view
        // shows the full text, wrapped.
        val sub = off.vibe.take(40)
        ui.font.drawTop(ui.batch, sub,
            r.x + 8f, r.y + 10f, Palette.textDim)
        ui.batch.end()

        if (!dragging && Input.tappedIn(r)) selectedIndex = index
    }

    private fun drawDetail(ui: UiKit) {
        val off = offers[selectedIndex]
        // Paints over the whole band between the footer and the header before the detail panel is
        // drawn.
        ui.fill(0f, 60f, 240f, 442f, Palette.bg)
        ui.panel(8f, 64f, 224f, 434f, off.title)
        ui.sectionLine(16f, 477f, 208f, off.location)

        ui.batch.begin()
        var y = 466f
        // drawWrappedTop returns the height it used. y is a cursor moving downward from 466, and
        // each block lowers it by its own height plus a gap.
        val h0 = ui.font.drawWrappedTop(ui.batch, off.vibe,
            16f, y, 208f, Palette.text)
        y -= 8f + h0

        ui.font.drawTop(ui.batch, "PROS", 16f, y, Palette.ok)
        y -= 12f
        off.pros.forEach { p ->
            val hp = ui.font.drawWrappedTop(ui.batch, "+ $p",
                16f, y, 208f, Palette.text)
            // Each item lowers the cursor by its wrapped height plus 2, so multi-line items push
            // the rest of the text down.
            y -= hp + 2f
        }
        // Adds extra space before the CONS heading, on top of the 2-unit gap left after the last
        // pro.
        y -= 4f
        ui.font.drawTop(ui.batch, "CONS", 16f, y, Palette.danger)
        y -= 12f
        off.cons.forEach { c ->
            val hc = ui.font.drawWrappedTop(ui.batch, "- $c",
                16f, y, 208f, Palette.text)
            y -= hc + 2f
        }
        ui.batch.end()
    }

    private fun drawFooter(ui: UiKit) {
        ui.fill(0f, 0f, 240f, 56f, Palette.panel)
        ui.fill(0f, 56f, 240f, 1f, Palette.panelEdge)
        if (selectedIndex >= 0) {
            if (ui.button(backBtn, "BACK",
                    Palette.panelDark, Palette.text)) selectedIndex = -1
            // Checked after BACK in the same frame. If commit runs, the offer comes from the
            // selectedIndex still in effect.
            if (ui.button(confirmBtn, "ACCEPT",
                    Palette.ok, Palette.bg)) commit(offers[selectedIndex])
        } else {
            ui.batch.begin()
            ui.font.drawTop(ui.batch, "PICK A PATH.", 12f, 40f, Palette.textDim)
            ui.batch.end()
        }
    }

    /**
     * Writes the chosen track, moves the stage forward and resets weeksInStage to 0.
     * populateForPhase is called only after those updates, so it receives the state already in the
     * new stage. Finally a log line is added.
     */
    private fun commit(off: Offer) {
        val state = game.state
        when (mode) {
            Mode.FIRST_JOB -> {
                state.firstJob = off.firstJob
                state.stage = Stage.INTERNSHIP
                state.weeksInStage = 0
                NpcSystem.populateForPhase(state)
                state.logLine("First job: ${off.title}.")
            }
            Mode.CAREER_BRANCH -> {
                state.careerBranch = off.careerBranch
                state.stage = Stage.CAREER
                state.weeksInStage = 0
                NpcSystem.populateForPhase(state)
                state.logLine("Career path: ${off.title}.")
            }
        }
        // Hands control to LifeScreen. The selection made here lives on only in game.state.
        game.screen = LifeScreen(game)
    }
}
