/*
 * Draws a character sheet screen with four tabs (stats, people, career, log) over a 240-unit-wide
 * viewport. Each frame clears the screen, points the batch and shape projections at the viewport
 * camera, refreshes Input, then draws header, tab bar, clipped scrolling content and footer. The
 * content drawers take a top y and write downward. Each returns the height it used, which
 * drawContent uses to clamp that tab's scroll. Each drawer owns its batch begin/end pair, and
 * ui.fill calls are made with the batch closed.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

/**
 * activeTab can be passed in so the screen opens on a chosen tab; it defaults to STATS.
 */
class StatsScreen(
    private val game: ArchitectGame,
    private var activeTab: Tab = Tab.STATS,
) : ScreenAdapter() {

    enum class Tab { STATS, NPCS, CAREER, LOG }

    private val backBtn = Rectangle(8f, 12f, 60f, 32f)
    /**
     * The tabs sit at y 470, just above the content area's top of 460, so they are never covered
     * by scrolled content.
     */
    private val tabBtns = mapOf(
        Tab.STATS  to Rectangle(8f,   470f, 54f, 26f),
        Tab.NPCS   to Rectangle(66f,  470f, 54f, 26f),
        Tab.CAREER to Rectangle(124f, 470f, 54f, 26f),
        Tab.LOG    to Rectangle(182f, 470f, 50f, 26f),
    )

    // Scroll offset per tab
    private val scrollByTab = mutableMapOf<Tab, Float>()
    /**
     * Set only when a press starts inside the content area, and cleared on release. A drag keeps
     * scrolling even if the pointer then leaves the area.
     */
    private var dragging = false

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        // Input is refreshed before any drawing, so the button, tab and drag checks below all read
        // the same frame's pointer state.
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        // Order matters: the footer is drawn last, and the tab bar is drawn before the content so
        // a tab change already shows this frame.
        drawHeader(ui)
        drawTabBar(ui)
        drawContent(ui)
        drawFooter(ui)
    }

    private fun drawHeader(ui: UiKit) {
        ui.fill(0f, 504f, 240f, 36f, Palette.panel)
        ui.fill(0f, 502f, 240f, 2f, Palette.panelEdge)
        ui.batch.begin()
        val name = game.state.character.name
        // Adds ", FAIA" to the name only while the state holds the "is_faia" flag.
        ui.font.drawTop(ui.batch, "$name${if (game.state.has("is_faia")) ", FAIA" else ""}",
            6f, 534f, Palette.text)
        ui.font.drawTop(ui.batch, "STATS", 6f, 518f, Palette.textDim)
        val stageStr = stageLabel()
        // Right-aligned by subtracting the text width from the 240 width, leaving a 6-unit margin.
        ui.font.drawTop(ui.batch, stageStr, 240f - ui.font.width(stageStr) - 6f,
            518f, Palette.accent)
        ui.batch.end()
    }

    private fun stageLabel(): String = when (game.state.stage) {
        Stage.SCHOOL      -> "SCHOOL"
        Stage.INTERNSHIP  -> "INTERNSHIP"
        Stage.AXP_ARE     -> "AXP/ARE"
        Stage.CAREER      -> "CAREER"
        Stage.ENDED       -> "ENDED"
    }

    private fun drawTabBar(ui: UiKit) {
        for ((tab, rect) in tabBtns) {
            // A true result from tabPill makes that tab active; each tab keeps its own scroll
            // value in scrollByTab.
            if (ui.tabPill(rect, tab.name, activeTab == tab)) {
                activeTab = tab
            }
        }
    }

    private fun drawContent(ui: UiKit) {
        val top = 460f
        val bot = 60f
        val viewH = top - bot
        // Content is clipped to y 60..460, so viewH is 400.
        val region = Rectangle(0f, bot, 240f, viewH)

        if (Input.justPressed && region.contains(Input.x, Input.y)) dragging = true
        if (!Input.pressed) dragging = false
        // A tab not yet scrolled has no map entry and starts at 0.
        var scroll = scrollByTab[activeTab] ?: 0f
        // Content is drawn from top + scroll, so a larger scroll pushes content upward and shows
        // rows further down the list.
        if (dragging) scroll += Input.deltaY

        // We'll do the render and measure the content height
        var contentH = 0f

        ui.withClip(game.viewport, 0f, bot, 240f, viewH) {
            contentH = when (activeTab) {
                Tab.STATS  -> drawStatsContent(ui, top + scroll)
                Tab.NPCS   -> drawNpcsContent(ui, top + scroll)
                Tab.CAREER -> drawCareerContent(ui, top + scroll)
                Tab.LOG    -> drawLogContent(ui, top + scroll)
            }
        }

        // Clamp
        val maxScroll = (contentH - viewH).coerceAtLeast(0f)
        scroll = scroll.coerceIn(0f, maxScroll)
        scrollByTab[activeTab] = scroll
    }

    // --- STATS TAB ---

    private fun drawStatsContent(ui: UiKit, startY: Float): Float {
        val s = game.state.stats
        var y = startY
        ui.batch.begin()

        // Section headings take 14 units and plain rows take 12; the returned startY - y sums
        // these.
        ui.font.drawTop(ui.batch, "SKILLS", 12f, y, Palette.accent); y -= 14f
        y = drawStatRow(ui, y, "Design (DSN)",         s.design)
        y = drawStatRow(ui, y, "Technical (TCH)",      s.technical)
        y = drawStatRow(ui, y, "Management (MGT)",     s.management)
        y = drawStatRow(ui, y, "Communication (COM)",  s.communication)
        y = drawStatRow(ui, y, "Business (BIZ)",       s.business)
        y -= 6f

        ui.font.drawTop(ui.batch, "IDENTITY", 12f, y, Palette.accent); y -= 14f
        y = drawStatRow(ui, y, "Voice (VOI)",          s.voice)
        y = drawStatRow(ui, y, "Confidence (CON)",     s.confidence)
        y = drawStatRow(ui, y, "Burnout (BU)",         s.burnout)
        y = drawStatRow(ui, y, "Whimsy (WHM)",         s.whimsy)
        y = drawStatRow(ui, y, "Health (HP)",          s.health)
        y -= 6f

        ui.font.drawTop(ui.batch, "RESOURCES", 12f, y, Palette.accent); y -= 14f
        ui.font.drawTop(ui.batch, "Money", 12f, y, Palette.text)
        // Prints a dollar sign followed by the value, green when zero or above and red when
        // negative.
        val moneyStr = "$${s.money}"
        ui.font.drawTop(ui.batch, moneyStr,
            228f - ui.font.width(moneyStr), y,
            if (s.money >= 0) Palette.ok else Palette.danger)
        y -= 12f
        // The debt row appears only for a positive debt.
        if (s.debt > 0) {
            ui.font.drawTop(ui.batch, "Debt", 12f, y, Palette.text)
            val debtStr = "-$${s.debt}"
            ui.font.drawTop(ui.batch, debtStr,
                228f - ui.font.width(debtStr), y, Palette.danger)
            y -= 12f
        }

        y = drawStatRow(ui, y, "Energy (EN)",          s.energy)
        y = drawStatRow(ui, y, "Stress (ST)",          s.stress)
        y = drawStatRow(ui, y, "Reputation (REP)",     s.reputation, 100)
        y = drawStatRow(ui, y, "Network (NET)",        s.network, 100)
        y = drawStatRow(ui, y, "Portfolio (PRT)",      s.portfolioQuality)

        if (game.state.stage == Stage.SCHOOL) {
            ui.font.drawTop(ui.batch, "GPA", 12f, y, Palette.text)
            // gpa is held in tenths: 35 shows as "3.5" (35 / 10 = 3, 35 % 10 = 5). The row appears
            // only in the SCHOOL stage.
            val gpaStr = "${s.gpa / 10}.${s.gpa % 10}"
            ui.font.drawTop(ui.batch, gpaStr,
                228f - ui.font.width(gpaStr), y, Palette.text)
            y -= 12f
        }
        // FAIA progress shows only in the CAREER stage.
        if (game.state.stage == Stage.CAREER) {
            y -= 6f
            ui.font.drawTop(ui.batch, "FAIA PROGRESS", 12f, y, Palette.accent); y -= 14f
            ui.font.drawTop(ui.batch, "AIA Service Pts", 12f, y, Palette.text)
            val aiaStr = "${s.aiaServicePoints}"
            ui.font.drawTop(ui.batch, aiaStr,
                228f - ui.font.width(aiaStr), y, Palette.accent)
            y -= 12f
            ui.font.drawTop(ui.batch, "FAIA Points", 12f, y, Palette.text)
            val faiaStr = "${s.faiaPoints}"
            ui.font.drawTop(ui.batch, faiaStr,
                228f - ui.font.width(faiaStr), y, Palette.accent)
            y -= 12f
        }
        ui.batch.end()

        // The height consumed, which drawContent uses for the scroll clamp.
        return startY - y
    }

    /**
     * The caller must have the batch begun; it is ended around the bar and begun again, so it is
     * still open on return. With max at zero or below, no bar is drawn and the row takes only 12
     * units.
     */
    private fun drawStatRow(ui: UiKit, y: Float, label: String, v: Int, max: Int = 100): Float {
        ui.font.drawTop(ui.batch, label, 12f, y, Palette.text)
        val valStr = "$v"
        ui.font.drawTop(ui.batch, valStr,
            228f - ui.font.width(valStr), y, Palette.text)
        var offset = y - 12f
        if (max > 0) {
            ui.batch.end()
            // The bar's y is the text y minus 16, under the text, and each row with a bar takes 18
            // units (12 for text and 6 for the bar).
            val barX = 12f; val barW = 216f; val barH = 4f; val barY = offset - 4f
            drawBar(ui, barX, barY, barW, barH, v, max, label)
            ui.batch.begin()
            offset -= 6f
        }
        return offset
    }

    private fun drawBar(ui: UiKit, x: Float, y: Float, w: Float, h: Float, v: Int, max: Int, label: String) {
        // The fill fraction is clamped to 0..1. Example: v 60 with max 100 fills 129.6 of the
        // 216-unit bar.
        val frac = (v.toFloat() / max).coerceIn(0f, 1f)
        ui.fill(x, y, w, h, Palette.shadow)
        // Labels containing "Stress" or "Burnout" use a reversed colour scale where high is bad.
        // Stress 80 is danger, but Design 80 is ok. Thresholds compare the raw value against
        // 75/50/25, not the fraction.
        val isStress = label.contains("Stress") || label.contains("Burnout")
        val color = when {
            isStress -> when { v >= 75 -> Palette.danger; v >= 50 -> Palette.accent; v >= 25 -> Palette.text; else -> Palette.ok }
            else     -> when { v >= 75 -> Palette.ok; v >= 50 -> Palette.text; v >= 25 -> Palette.accent; else -> Palette.danger }
        }
        ui.fill(x, y, w * frac, h, color)
    }

    // --- NPCS TAB ---

    private fun drawNpcsContent(ui: UiKit, startY: Float): Float {
        val npcs = game.state.npcs.values.toList()
        var y = startY
        ui.batch.begin()
        // With no NPCs, two hint lines are shown, and the early return closes the batch.
        if (npcs.isEmpty()) {
            ui.font.drawTop(ui.batch, "No relationships yet.", 12f, y, Palette.textDim); y -= 12f
            ui.font.drawTop(ui.batch, "Take actions to meet people.", 12f, y, Palette.textDim); y -= 12f
            ui.batch.end()
            return startY - y
        }

        // Group by role
        val byRole = npcs.groupBy { it.role }
        val roleOrder = listOf("FAMILY", "ROMANTIC", "MENTOR", "PROFESSOR", "BOSS", "PRINCIPAL", "PEER", "CLIENT", "PROTEGE", "OTHER")
        // Roles missing from roleOrder sort last
        for (role in byRole.keys.sortedBy { r -> roleOrder.indexOf(r).let { if (it < 0) 99 else it } }) {
            ui.font.drawTop(ui.batch, role, 12f, y, Palette.accent); y -= 12f
            // Within a role, the highest affinity comes first.
            for (npc in (byRole[role] ?: emptyList()).sortedByDescending { it.affinity }) {
                val nameColor = if (npc.active) Palette.text else Palette.muted
                ui.font.drawTop(ui.batch, "${npc.name}${if (!npc.active) " (inactive)" else ""}",
                    16f, y, nameColor); y -= 11f
                val barStr = "  affinity ${npc.affinity}  trust ${npc.trust}"
                ui.font.drawTop(ui.batch, barStr, 16f, y, Palette.textDim); y -= 11f
                // Decay indicator
                val monthsSinceContact = game.state.calendar.absoluteMonth - npc.lastSeenMonth
                // Shown only for active NPCs not seen for more than 6 months. Example: month 30
                // with lastSeenMonth 22 gives 8, so the line appears.
                if (monthsSinceContact > 6 && npc.active) {
                    ui.font.drawTop(ui.batch, "  ↓ decaying — last seen ${monthsSinceContact}mo ago",
                        16f, y, Palette.danger); y -= 11f
                }
                // Each NPC takes 22 units, or 33 with the decay line, plus a 4-unit gap.
                y -= 4f
            }
            y -= 6f
        }
        ui.batch.end()
        return startY - y
    }

    // --- CAREER TAB ---

    private fun drawCareerContent(ui: UiKit, startY: Float): Float {
        val s = game.state.stats
        val state = game.state
        var y = startY
        ui.batch.begin()

        ui.font.drawTop(ui.batch, "PHASE", 12f, y, Palette.accent); y -= 14f
        y = drawCareerLine(ui, y, "Stage", stageLabel())
        y = drawCareerLine(ui, y, "Months in stage", "${state.weeksInStage}")
        // The first job and career branch rows appear only when set.
        if (state.firstJob != null) y = drawCareerLine(ui, y, "First job", state.firstJob!!.name)
        if (state.careerBranch != null) y = drawCareerLine(ui, y, "Career branch", state.careerBranch!!.name)
        y = drawCareerLine(ui, y, "Jurisdiction", state.jurisdiction)
        y = drawCareerLine(ui, y, "School", state.schoolType.name)
        y -= 6f

        if (state.stage == Stage.AXP_ARE || state.stage == Stage.CAREER) {
            ui.font.drawTop(ui.batch, "AXP HOURS", 12f, y, Palette.accent); y -= 14f
            for (div in AreDivision.values()) {
                // The per-division arrays are indexed by the AreDivision ordinal, so they must
                // follow enum order and hold an entry for each division.
                val hours = s.axpHours[div.ordinal]
                y = drawCareerLine(ui, y, "  ${div.short}", "$hours")
            }
            y -= 6f
            ui.font.drawTop(ui.batch, "ARE DIVISIONS", 12f, y, Palette.accent); y -= 14f
            for (div in AreDivision.values()) {
                val passed = s.arePassed[div.ordinal]
                val attempts = s.areAttempts[div.ordinal]
                // Example: passed after 2 attempts shows "PASS ✓ (×2)"; not passed with 0 attempts
                // shows only "—".
                val statusStr = (if (passed) "PASS ✓" else "—") + (if (attempts > 0) " (×$attempts)" else "")
                val color = if (passed) Palette.ok else Palette.textDim
                y = drawCareerLine(ui, y, "  ${div.short}", statusStr, color)
            }
            // The CSE row appears only for jurisdiction "CA", and its status comes from the
            // "cse_passed" flag.
            if (state.jurisdiction == "CA") {
                val cseStr = if (state.has("cse_passed")) "PASS ✓" else "—"
                val cseColor = if (state.has("cse_passed")) Palette.ok else Palette.textDim
                y = drawCareerLine(ui, y, "  CSE", cseStr, cseColor)
            }
            y -= 6f
        }

        if (state.stage == Stage.CAREER) {
            ui.font.drawTop(ui.batch, "FAIA", 12f, y, Palette.accent); y -= 14f
            y = drawCareerLine(ui, y, "AIA service pts", "${s.aiaServicePoints}")
            y = drawCareerLine(ui, y, "FAIA points", "${s.faiaPoints}")
            y = drawCareerLine(ui, y, "Buildings", "${s.buildingsCompleted}")
            y = drawCareerLine(ui, y, "Awards", "${s.awardsWon}")
            y = drawCareerLine(ui, y, "Articles", "${s.articlesPublished}")
            y = drawCareerLine(ui, y, "Mentored", "${s.architectsMentored}")
            // The ELEVATED status row requires the "is_faia" flag.
            if (state.has("is_faia")) y = drawCareerLine(ui, y, "Status", "ELEVATED", Palette.lavender)
            y -= 6f
        }

        ui.font.drawTop(ui.batch, "MONTHLY CASH FLOW", 12f, y, Palette.accent); y -= 14f
        y = drawCareerLine(ui, y, "Income est.", "(see life feed)")
        y = drawCareerLine(ui, y, "Money", "$${s.money}", if (s.money >= 0) Palette.ok else Palette.danger)
        if (s.debt > 0) y = drawCareerLine(ui, y, "Debt", "-$${s.debt}", Palette.danger)

        ui.batch.end()
        return startY - y
    }

    /**
     * The label is dimmed at x 12 and the value right-aligned to x 228; each line advances 12
     * units.
     */
    private fun drawCareerLine(ui: UiKit, y: Float, label: String, value: String, color: Color = Palette.text): Float {
        ui.font.drawTop(ui.batch, label, 12f, y, Palette.textDim)
        ui.font.drawTop(ui.batch, value, 228f - ui.font.width(value), y, color)
        return y - 12f
    }

    // --- LOG TAB ---

    private fun drawLogContent(ui: UiKit, startY: Float): Float {
        val acc = game.state.accomplishmentLog
        var y = startY
        ui.batch.begin()
        if (acc.isEmpty()) {
            ui.font.drawTop(ui.batch, "No accomplishments yet.", 12f, y, Palette.textDim); y -= 12f
            ui.font.drawTop(ui.batch, "Build buildings. Teach. Publish.", 12f, y, Palette.textDim); y -= 12f
            ui.batch.end()
            return startY - y
        }
        ui.font.drawTop(ui.batch, "ACCOMPLISHMENTS", 12f, y, Palette.accent); y -= 14f
        // Entries are walked from the last in the list to the first.
        for (entry in acc.asReversed()) {
            // The tag uses the first four characters of the category's enum name.
            val catStr = "[${entry.category.name.take(4)}]"
            ui.font.drawTop(ui.batch, catStr, 12f, y, Palette.draftingCream)
            ui.font.drawTop(ui.batch, "M${entry.month}", 50f, y, Palette.textDim)
            y -= 11f
            val wrapped = ui.font.wrap(entry.label, 200f)
            // Labels are wrapped to 200 units, and only the first two lines are shown.
            for (line in wrapped.take(2)) {
                ui.font.drawTop(ui.batch, line, 16f, y, Palette.text); y -= 11f
            }
            ui.font.drawTop(ui.batch, "  weight ${entry.weight}", 16f, y, Palette.textDim); y -= 14f
            // The cutoff is in screen units, not relative to startY. How many entries are listed
            // therefore depends on the current scroll, and the summary below is still drawn after
            // the break.
            if (y < -140f) break
        }
        y -= 6f
        ui.font.drawTop(ui.batch, "CATEGORY SUMMARY", 12f, y, Palette.accent); y -= 14f
        // Every category is listed, even with no entries, and count and weight cover the whole
        // log, not just the rows listed above. Three or more entries show as ok; zero shows as
        // muted.
        for (cat in AccCategory.values()) {
            val count = acc.count { it.category == cat }
            val weight = acc.filter { it.category == cat }.sumOf { it.weight }
            val color = if (count >= 3) Palette.ok else if (count == 0) Palette.muted else Palette.text
            // The enum name is lowercased and its first letter capitalized for display.
            ui.font.drawTop(ui.batch, cat.name.lowercase().replaceFirstChar { it.uppercase() }, 16f, y, color)
            val catStr = "$count entries  (wt $weight)"
            ui.font.drawTop(ui.batch, catStr, 228f - ui.font.width(catStr), y, color)
            y -= 12f
        }
        ui.batch.end()
        return startY - y
    }

    private fun drawFooter(ui: UiKit) {
        // The footer fills y 0..56, below the 60-unit bottom of the content clip.
        ui.fill(0f, 0f, 240f, 56f, Palette.panel)
        ui.fill(0f, 56f, 240f, 1f, Palette.panelEdge)
        if (ui.button(backBtn, "BACK", Palette.panelDark, Palette.text)) {
            // Back creates a new LifeScreen on each press.
            game.setScreen(LifeScreen(game))
        }
        ui.batch.begin()
        ui.font.drawTop(ui.batch, "Drag to scroll. Tap tabs above.",
            80f, 36f, Palette.textDim)
        ui.batch.end()
    }
}
