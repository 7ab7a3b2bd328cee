/*
 * Runs the main month-by-month life screen: each frame it advances the money tween and card fade,
 * draws the header, stat strip, log feed, tab bar and end-month bar, then draws at most one
 * overlay, picked by priority (crit material prompt, tree node card, event card, tab panel,
 * settings). Player taps change the shared game.state. Taking an action in the activities tab
 * spends energy and applies scaled effects, a choice on a card applies its outcome, and END MONTH
 * runs the monthly simulation of recovery, money, health, queued consequences, random rolls and
 * stage advancement. Cards appear through activeEvent or activeTreeNode, which actions, month
 * rolls, drained consequences, auto-triggers and stage checks all set; picking a choice clears
 * them. Queued consequences and auto-events are only handled while no overlay is open, and once
 * the stage is ENDED and no card is showing, render hands off to the ending screen.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All simulation data is read from and written to game.state; the fields of this class only track
 * which overlay is open, scroll and drag positions, the crit prompt, and which sidequest beat the
 * current event card belongs to.
 */
class LifeScreen(private val game: ArchitectGame) : ScreenAdapter() {

    /**
     * Null means no tab panel is open. Tapping the pill of the tab that is already open sets this
     * back to null, and a successful action tap in the activities tab also clears it.
     */
    private var openTab: Tab? = null
    /**
     * Set only by the MENU button, which is offered only when no card or tab is open. It is the
     * last branch of render's overlay chain, so any card that appears hides the settings panel.
     */
    private var showSettings = false
    private var settingsStatus = ""   // status message shown in the settings overlay
    /**
     * Every other settings button and BACK reset this to 0, so the two delete taps must come one
     * after the other with no other button in between.
     */
    private var deleteConfirmStep = 0 // 0 = idle, 1 = awaiting second tap
    /**
     * Set by takeAction's event hook, endMonth's random roll, drainConsequenceQueue,
     * checkAutoEvents, maybeAdvanceStage and fireSidequestBeat; cleared only when a choice is
     * tapped in drawEventCard. While it is non-null, END MONTH and FF do nothing and the tab panel
     * is not drawn.
     */
    private var activeEvent: GameEvent? = null
    /**
     * Checked before activeEvent in render, so a tree node card hides any pending event until the
     * tree chain ends; drawTreeCard replaces it with the chosen choice's next node or null.
     */
    private var activeTreeNode: TreeNode? = null
    /**
     * Raised at most once per absolute month by render when a "crit" tagged event is active, and
     * lowered only when the player taps one of the three material options.
     */
    private var pendingCritMaterial = false

    // Feed scroll state (drag-to-scroll)
    private var feedScroll = 0f
    /**
     * True only while a press that began inside the feed rectangle is still held, so a drag that
     * starts on a button or the tab bar never scrolls the feed.
     */
    private var draggingFeed = false

    // Fade the active event card in on appearance.
    private val cardFade = FadeIn(0.18f)
    /**
     * Holds the sidequest id, the beat index and that beat's raw choices. Only fireSidequestBeat
     * sets it; drawEventCard clears it after any choice, so choices on ordinary events never
     * schedule a beat.
     */
    private var activeSidequestBeat: Triple<String, Int, List<Choice>>? = null
    /**
     * Compared by reference (!==) in render, so a new event instance restarts the fade even if it
     * has the same id as the one before.
     */
    private var lastActiveEvent: GameEvent? = null


    // Scroll offset for the ACT tab
    private var activitiesScroll = 0f
    /**
     * Besides gating scrolling, this flag blocks action taps while a drag is in progress, so
     * lifting a finger after a scroll does not also take an action.
     */
    private var draggingActivities = false

    // Tab pill bounds
    private val tabActBtn = Rectangle(6f, 92f, 54f, 32f)
    /**
     * Pills are 54 wide on a 58 stride (x = 6, 64, 122, 180), which leaves 6 units free after the
     * last pill at 234 in the 240-wide world.
     */
    private val tabCarBtn = Rectangle(64f, 92f, 54f, 32f)
    private val tabStaBtn = Rectangle(122f, 92f, 54f, 32f)
    private val tabIdBtn = Rectangle(180f, 92f, 54f, 32f)

    // bottom buttons
    private val endMonthBtn = Rectangle(8f, 44f, 152f, 38f)
    /**
     * Sits 4 units to the right of endMonthBtn (8 + 152 = 160, so it starts at 164) and ends at
     * 232.
     */
    private val ffBtn = Rectangle(164f, 44f, 68f, 38f)

    // header menu button (save & settings)
    private val menuBtn = Rectangle(192f, 506f, 42f, 14f)

    // Animated money number — tweens toward the real balance so deposits/
    // deductions read as motion instead of snapping.
    private val moneyTween = Tween(0.4f, Ease::outCubic)

    /**
     * The order matters: input and animation state update first, the fixed chrome is drawn next,
     * then one overlay, and the queue and auto-event checks run last. That way a card set during
     * this frame is first drawn on the next frame, over the same chrome.
     */
    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // The viewport is applied before its camera matrix is copied into both the sprite batch
        // and the shape renderer, so all drawing below uses the same 240-wide world coordinates.
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined

        // Pointer state must be refreshed before any button, pill or drag test in this frame reads
        // Input.x, Input.y, justPressed or deltaY.
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        // --- Animation state advances a touch before we draw ----------------
        moneyTween.retarget(game.state.stats.money.toFloat())
        // Retargeting every frame lets the tween follow any change to money from actions, events
        // or the month roll; the header shows the eased value over 0.4 seconds.
        moneyTween.update(delta)

        // Reset the event card fade-in whenever a fresh event appears.
        if (activeEvent != null && activeEvent !== lastActiveEvent) {
            cardFade.restart()
        }
        // Updated even when activeEvent is null, so an event that shows up again after a frame
        // with no event still gets a fresh fade.
        lastActiveEvent = activeEvent
        cardFade.update(delta)

        drawHeader(ui)
        drawStatStrip(ui)
        drawLogFeed(ui)
        drawTabBar(ui)
        drawEndMonth(ui)

        // Crit consumables: if an event tagged "crit" is active, throw a model-material
        // prompt over the event card. Modal; blocks event choices until answered.
        val ev = activeEvent
        // The flag key includes the absolute month. Because setFlag runs at once, several crit
        // events in the same month raise the prompt only once. The prompt stays up through
        // pendingCritMaterial until the player answers.
        if (ev != null && ev.tags.contains("crit")) {
            val key = "crit_material:${game.state.calendar.absoluteMonth}"
            if (!game.state.has(key)) {
                pendingCritMaterial = true
                game.state.setFlag(key)
            }
        }
        // Only one overlay is drawn per frame. For example, with both a tree node and an event
        // set, only the tree card shows until its chain closes, and the event card appears
        // afterwards.
        if (pendingCritMaterial) {
            drawCritMaterialModal(ui)
        } else if (activeTreeNode != null) {
            drawTreeCard(ui)
        } else if (activeEvent != null) {
            drawEventCard(ui)
        } else if (openTab != null) {
            drawTabOverlay(ui)
        } else if (showSettings) {
            drawSettingsOverlay(ui)
        }

        // Drain delayed consequences, then check auto-triggered events
        // (only when no modal overlay is open).
        if (activeEvent == null && activeTreeNode == null && openTab == null && !showSettings) {
            // Removes at most one queued consequence per frame. If that sets activeEvent, the
            // guard above stops further draining until the card is answered, so consequences that
            // come due in the same month appear one after another.
            drainConsequenceQueue()
            // Runs in the same frame as the drain, but it returns at once if the drain just set
            // activeEvent.
            checkAutoEvents()
        }

        // Waits for any open card to close so the final choice can resolve before the ending
        // screen appears; "flunk_out" is used when endingId is still null.
        if (game.state.stage == Stage.ENDED && activeEvent == null && activeTreeNode == null) {
            game.setScreen(EndingScreen(game, game.state.endingId ?: "flunk_out"))
        }
    }

    /**
     * Draws the name, stage label, date and an optional scholarship chip in the top 36 units, then
     * offers the MENU button that opens settings.
     */
    private fun drawHeader(ui: UiKit) {
        // Header strip
        ui.fill(0f, 504f, 240f, 36f, Palette.panel)
        ui.fill(0f, 502f, 240f, 2f, Palette.panelEdge)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, game.state.character.name, 6f, 534f, Palette.text)
        // The "is_faia" flag both prefixes the stage text and changes its color from accent to
        // lavender.
        val stageStr = if (game.state.has("is_faia")) "FAIA · ${stageLabel()}" else stageLabel()
        val sw = ui.font.width(stageStr)
        // Right-aligned by measuring the string and subtracting its width from x 234, leaving a
        // 6-unit margin like the left side.
        ui.font.drawTop(ui.batch, stageStr, 234f - sw, 534f,
            if (game.state.has("is_faia")) Palette.lavender else Palette.accent)
        ui.font.drawTop(ui.batch, game.state.calendar.dateLabel(), 6f, 518f, Palette.textDim)
        // Scholarship chip — only when one is active
        game.state.scholarship?.takeIf { it.active }?.let { s ->
            val gpa = game.state.stats.gpa
            // The chip turns red once GPA is 5 or fewer points above the requirement, or below it.
            // With requiresGpa 30, a GPA of 35 gives 5 and shows danger, while 36 gives 6 and
            // shows ok.
            val atRisk = (gpa - s.requiresGpa) <= 5
            val chipColor = if (atRisk) Palette.danger else Palette.ok
            val chip = "[$ GPA ${gpa}/${s.requiresGpa}]"
            val cw = ui.font.width(chip)
            ui.font.drawTop(ui.batch, chip, 234f - cw, 518f, chipColor)
        }
        ui.batch.end()

        // Menu button: opens the save & settings overlay
        val openOverlay = activeEvent == null && activeTreeNode == null && openTab == null && !showSettings
        if (openOverlay && ui.button(menuBtn, "MENU", Palette.panelDark, Palette.text)) {
            // Opening settings clears any old status text and disarms the delete confirmation.
            showSettings = true
            settingsStatus = ""
            deleteConfirmStep = 0
        }
    }

    /**
     * Draws the money line (with any debt beside it) and the ENERGY and STRESS meters in the band
     * from y 468 to 502.
     */
    private fun drawStatStrip(ui: UiKit) {
        // ENERGY / STRESS / MONEY strip below the header.
        ui.fill(0f, 470f, 240f, 32f, Palette.panelDark)
        ui.fill(0f, 468f, 240f, 2f, Palette.panel)

        val s = game.state.stats

        // Money (top-left)
        ui.batch.begin()
        // Shows the tweened value, not the real balance, so the figure counts up or down for 0.4
        // seconds after a change.
        val displayMoney = moneyTween.current.toInt()
        val moneyStr = "\$$displayMoney"
        ui.font.drawTop(ui.batch, moneyStr, 6f, 498f, Palette.accent)
        // Debt line if any
        if (s.debt > 0) {
            // The debt text is placed 4 units after the measured width of the money text, so it
            // moves as the balance gains or loses digits.
            val moneyW = ui.font.width(moneyStr)
            ui.font.drawTop(ui.batch, "-$${s.debt}", 6f + moneyW + 4f, 498f, Palette.danger)
        }
        ui.batch.end()

        // Energy meter on left half, Stress on right half
        val energyColor = when {
            // First match wins: energy 15 is danger, 35 is accent, 55 is plain text, and 70 or
            // more is ok.
            s.energy < 20 -> Palette.danger
            s.energy < 40 -> Palette.accent
            s.energy < 70 -> Palette.text
            else -> Palette.ok
        }
        // The two meters are 108 wide each, at x 6 and x 124, splitting the strip into halves.
        ui.meter(6f, 472f, 108f, "ENERGY", s.energy, energyColor)
        ui.meter(124f, 472f, 108f, "STRESS", s.stress,
            if (s.stress >= 80) Palette.danger else Palette.accent)
    }

    /**
     * Rebuilds the wrapped line list from the whole game.state.log every frame, then draws it
     * bottom-up inside a clip so the newest line sits just above the tab bar.
     */
    private fun drawLogFeed(ui: UiKit) {
        // Drag-scrollable panel. Spans viewport between strip and tabs.
        val feedTop = 466f
        val feedBottom = 132f
        // 466 - 132 = 334 units of visible feed.
        val feedHeight = feedTop - feedBottom
        ui.fill(0f, feedBottom, 240f, feedHeight, Palette.bg)
        ui.fill(0f, feedTop, 240f, 1f, Palette.panelEdge)
        ui.fill(0f, feedBottom, 240f, 1f, Palette.panelEdge)

        // Build the rendered line list: each entry is one wrapped display line.
        // Headers (lines starting with ---, >> or ===) get color + extra top padding.
        data class FeedLine(val text: String, val isHeader: Boolean, val extraSpace: Float)
        val rendered = mutableListOf<FeedLine>()
        val lh = ui.font.lineHeight()
        for (entry in game.state.log) {
            // A header is found by prefix only, while the markers are stripped from both ends. For
            // example ">> NEW YEAR <<" loses ">>" and "<<" and is shown as "NEW YEAR" in accent
            // color.
            val isHeader = entry.startsWith("---") || entry.startsWith(">>") || entry.startsWith("===")
            // Strip header markers before rendering
            val cleanEntry = entry
                .removePrefix("---").removeSuffix("---")
                .removePrefix(">>").removeSuffix("<<")
                .removePrefix("===").removeSuffix("===")
                .trim()
            // Wrap width 224 starts at x 6 and ends at 230, clear of the scroll indicator at x
            // 236.
            val wrapped = ui.font.wrap(cleanEntry, 224f)
            for ((i, line) in wrapped.withIndex()) {
                // Only the first wrapped line of a header gets one extra line height of space
                // above it, so a header takes twice the height of a normal first line.
                val extra = if (isHeader && i == 0) lh else 0f
                rendered.add(FeedLine(line, isHeader, extra))
            }
        }

        // Compute total content height + clamp scroll
        var totalH = 0f
        // The total height has to match the spacing used in the draw loop below, or maxScroll
        // would cut off or over-scroll the oldest lines.
        for (rl in rendered) totalH += lh + rl.extraSpace
        // Zero when all content fits, which pins feedScroll to 0 through the clamp below.
        val maxScroll = (totalH - feedHeight).coerceAtLeast(0f)

        // Drag-to-scroll: scroll = how far back from the bottom (most recent) we are.
        // feedScroll = 0 shows newest at the bottom; positive values reveal older logs.
        val feedRect = Rectangle(0f, feedBottom, 240f, feedHeight)
        // A drag starts only on the frame the press begins inside the feed; holding a press that
        // began elsewhere and moving over the feed does not scroll it.
        if (Input.justPressed && feedRect.contains(Input.x, Input.y)) {
            draggingFeed = true
        }
        if (!Input.pressed) draggingFeed = false
        if (draggingFeed) {
            // feedScroll moves opposite to Input.deltaY, and larger values push the content down
            // to reveal older entries at the top.
            feedScroll -= Input.deltaY
        }
        // The clamp runs every frame, including when content shrinks below the panel height, which
        // snaps the scroll back to 0.
        feedScroll = feedScroll.coerceIn(0f, maxScroll)

        ui.withClip(game.viewport, 0f, feedBottom, 240f, feedHeight) {
            ui.batch.begin()
            // Drawing starts 6 units above the panel bottom and shifts down by the scroll. With
            // feedScroll 100, the newest line starts 94 units below the panel and is hidden by the
            // clip.
            var y = feedBottom + 6f - feedScroll
            // Draw NEWEST at the BOTTOM (most recent line near feedBottom)
            for (rl in rendered.asReversed()) {
                val thisLineH = lh + rl.extraSpace
                // Once a line would start more than one line height above the panel top, all older
                // lines are off screen too, so the loop stops.
                if (y > feedTop + lh) break
                val color = if (rl.isHeader) Palette.accent else Palette.text
                // drawTop takes the top of the text, so one line height is added to the
                // bottom-based cursor y.
                ui.font.drawTop(ui.batch, rl.text, 6f, y + lh, color)
                y += thisLineH
                // A second exit that bounds the loop even if the first check is skipped for a
                // line.
                if (y > feedTop + 400f) break  // safety bail
            }
            ui.batch.end()
        }

        // Scroll indicator on the right edge
        if (maxScroll > 0f) {
            // The thumb height is the visible share of the content. With feedHeight 334 and totalH
            // 668 it is 167, and it never goes below 8 so it stays easy to see on long logs.
            val indicatorH = (feedHeight * feedHeight / totalH).coerceAtLeast(8f)
            // scroll=0 means bottom (newest visible at bottom of panel)
            // scroll=max means top (oldest visible at top of panel)
            val pct = if (maxScroll == 0f) 0f else feedScroll / maxScroll
            // With pct 0 the thumb sits at the bottom, which matches the newest lines being at the
            // bottom; with pct 1 it reaches the top.
            val indicatorY = feedBottom + (feedHeight - indicatorH) * pct
            ui.fill(236f, feedBottom, 2f, feedHeight, Palette.panelDark)
            ui.fill(236f, indicatorY, 2f, indicatorH, Palette.accent)
        }
    }

    /**
     * Linear color interpolation.
     */
    private fun lerpColor(a: Color, b: Color, t: Float): Color {
        val tt = t.coerceIn(0f, 1f)
        return Color(
            a.r + (b.r - a.r) * tt,
            a.g + (b.g - a.g) * tt,
            a.b + (b.b - a.b) * tt,
            1f
        )
    }

    /**
     * Each pill toggles its own tab, and tapping a different pill switches to it directly. The
     * pills still respond while a card is showing; the chosen tab panel then appears once the card
     * closes, because render draws cards first.
     */
    private fun drawTabBar(ui: UiKit) {
        if (ui.tabPill(tabActBtn, "ACT", openTab == Tab.ACTIVITIES)) {
            openTab = if (openTab == Tab.ACTIVITIES) null else Tab.ACTIVITIES
        }
        if (ui.tabPill(tabCarBtn, "CAREER", openTab == Tab.CAREER)) {
            openTab = if (openTab == Tab.CAREER) null else Tab.CAREER
        }
        if (ui.tabPill(tabStaBtn, "STATS", openTab == Tab.STATS)) {
            openTab = if (openTab == Tab.STATS) null else Tab.STATS
        }
        if (ui.tabPill(tabIdBtn, "ID", openTab == Tab.IDENTITY)) {
            openTab = if (openTab == Tab.IDENTITY) null else Tab.IDENTITY
        }
    }

    /**
     * Both buttons react to taps at any time, but they only take effect when no tab panel, event
     * card or tree card is open.
     */
    private fun drawEndMonth(ui: UiKit) {
        if (ui.bigButton(endMonthBtn, "END MONTH")) {
            if (openTab == null && activeEvent == null && activeTreeNode == null) endMonth()
        }
        if (ui.button(ffBtn, "FF >>", Palette.lavender, Palette.bg)) {
            if (openTab == null && activeEvent == null && activeTreeNode == null) fastForward()
        }

        ui.batch.begin()
        val e = game.state.stats.energy
        // The label under the buttons uses the same cut points as its color: below 15 reads
        // EXHAUSTED, 15 to 29 reads LOW ENERGY, and 30 or more shows the number, e.g. "42 ENERGY".
        val sub = when {
            e < 15 -> "EXHAUSTED"
            e < 30 -> "LOW ENERGY"
            else   -> "${e} ENERGY"
        }
        val sw = ui.font.width(sub)
        val subColor = when {
            e < 15 -> Palette.danger
            e < 30 -> Palette.accent
            else   -> Palette.textDim
        }
        // Centered on x 120, half the 240-wide world, by subtracting half the measured width.
        ui.font.drawTop(ui.batch, sub, 120f - sw / 2f, 36f, subColor)
        ui.batch.end()
    }

    // ---- overlays ----------------------------------------------------

    private fun drawTabOverlay(ui: UiKit) {
        // The scrim covers y 132 to 540 (feed, stat strip and header) but leaves the tab bar and
        // bottom buttons uncovered.
        ui.fill(0f, 132f, 240f, 408f, Palette.shadow)
        ui.panel(8f, 138f, 224f, 396f, tabTitle())
        val backBtn = Rectangle(180f, 510f, 46f, 16f)
        // Returning right after closing skips drawing the tab contents on the frame the panel
        // closes.
        if (ui.button(backBtn, "BACK")) { openTab = null; return }

        when (openTab) {
            Tab.ACTIVITIES -> drawActivitiesTab(ui)
            Tab.CAREER     -> drawCareerTab(ui)
            Tab.STATS      -> drawStatsTab(ui)
            Tab.IDENTITY   -> drawIdentityTab(ui)
            null -> {}
        }
    }

    /**
     * The title follows openTab, with an empty string for null, which drawTabOverlay never reaches
     * since render only calls it when a tab is set.
     */
    private fun tabTitle(): String = when (openTab) {
        Tab.ACTIVITIES -> "ACTIVITIES"
        Tab.CAREER     -> "CAREER"
        Tab.STATS      -> "STATS"
        Tab.IDENTITY   -> "IDENTITY"
        null           -> ""
    }

    /**
     * Builds a flat row list of category headers and action rows from actionsFor each frame, then
     * scrolls, clips, draws and takes taps. The availability, cost and diminishing-returns hints
     * reflect the state as it is right now.
     */
    private fun drawActivitiesTab(ui: UiKit) {
        val acts = actionsFor(game.state)
        // Group by category, keeping first-seen category order; each
        // category gets a header row followed by its action rows.
        val grouped = acts.groupBy { it.category }
        // Categories are shown in the order they first appear in acts, so the order of actionsFor
        // decides the section order.
        val orderedCats = acts.map { it.category }.distinct()
        data class Row(val kind: String, val header: String? = null, val action: GameAction? = null, val height: Float)
        val rows = mutableListOf<Row>()
        for (cat in orderedCats) {
            val catActions = grouped[cat] ?: continue
            if (catActions.isEmpty()) continue
            // Enum names are turned into labels by replacing underscores with spaces, so a
            // category named A_B is shown as "A B".
            val label = cat.name.replace('_', ' ')
            // Headers are 18 units tall and actions 36; the row height drives both layout and
            // scroll range.
            rows.add(Row("header", header = label, height = 18f))
            for (act in catActions) {
                rows.add(Row("action", action = act, height = 36f))
            }
        }

        val listTop = 500f
        val listBottom = 150f
        // 500 - 150 = 350 units of visible list.
        val listH = listTop - listBottom

        // Compute total content height
        val totalH = rows.sumOf { it.height.toDouble() }.toFloat()
        val maxScroll = (totalH - listH).coerceAtLeast(0f)

        // Drag-to-scroll
        val listRect = Rectangle(14f, listBottom, 212f, listH)
        if (Input.justPressed && listRect.contains(Input.x, Input.y)) {
            draggingActivities = true
        }
        if (!Input.pressed) draggingActivities = false
        // The drag delta is added here, while the feed subtracts it; a larger activitiesScroll
        // moves the rows up and shows later rows.
        if (draggingActivities) {
            // Scroll moves with the vertical drag delta.
            activitiesScroll += Input.deltaY
        }
        // The clamp also resets any leftover scroll when the list becomes shorter than the visible
        // area.
        activitiesScroll = activitiesScroll.coerceIn(0f, maxScroll)

        // Render rows inside a scissor so they don't bleed past the panel
        ui.withClip(game.viewport, 8f, listBottom, 224f, listH) {
            // Start cursor at the top of the list area, offset by the scroll amount.
            var yCursor = listTop + activitiesScroll
            // The cursor starts at listTop plus the scroll and moves down by each row's full
            // height. With scroll 36 the first action row starts above the top edge and is hidden
            // by the clip.
            for (row in rows) {
                // Skip rows fully outside the visible band to save draw calls
                val rowTop = yCursor
                // The drawn box is 2 units shorter than the row slot, which leaves a 2-unit gap
                // between rows.
                val rowBottom = yCursor - (row.height - 2f)
                yCursor -= row.height
                // Rows whose top is below the list bottom, or whose bottom is more than one row
                // height above the list top, are skipped. Rows that are only partly in view are
                // drawn and trimmed by the clip.
                if (rowTop < listBottom || rowBottom > listTop + row.height) continue

                if (row.kind == "header") {
                    val r = Rectangle(14f, rowBottom, 212f, row.height - 2f)
                    ui.batch.begin()
                    ui.font.drawTop(ui.batch, "— ${row.header} —", r.x + 4f, r.y + r.height - 4f, Palette.accent)
                    ui.batch.end()
                    ui.fill(r.x, r.y, r.width, 1f, Palette.panelEdge)
                } else {
                    val a = row.action!!
                    // An empty schoolFilter means the action is open to every school type.
                    val schoolOk = a.schoolFilter.isEmpty() || a.schoolFilter.contains(game.state.schoolType)
                    // A null available lambda counts as available, so only actions with an
                    // explicit check can be locked.
                    val avail = schoolOk && (a.available?.invoke(game.state) ?: true)
                    // affordable already includes avail, so a locked row is also counted as
                    // unaffordable, and enabled ends up equal to affordable.
                    val affordable = avail && game.state.stats.energy >= a.energyCost
                    val enabled = avail && affordable
                    // Counts uses of the whole category this month, not of this one action;
                    // takeAction increments the count and endMonth clears it.
                    val done = game.state.monthlyActionCounts[a.category] ?: 0
                    val sq = game.state.scholarship
                    // Flags actions that risk an active scholarship: an effect of stress +10 or
                    // more, or money +200 or more. For example, an action with money +250 gets a
                    // "! " prefix and a warning note.
                    val atRisk = sq != null && sq.active &&
                                 ((a.effects["stress"] ?: 0) >= 10 ||
                                  (a.effects["money"] ?: 0) >= 200)
                    val r = Rectangle(14f, rowBottom, 212f, row.height - 2f)
                    val fill = when {
                        !avail -> Palette.panelDark
                        !affordable -> Palette.muted
                        else       -> Palette.panel
                    }
                    ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
                    ui.fill(r.x, r.y, r.width, r.height, fill)
                    ui.fill(r.x, r.y + r.height - 1f, r.width, 1f, Palette.text)
                    ui.outline(r.x, r.y, r.width, r.height, Palette.shadow)
                    ui.batch.begin()
                    val color = if (enabled) Palette.text else Palette.textDim
                    // Locked or wrong-school rows get "x ", scholarship-risk rows "! ", and all
                    // other rows have no prefix.
                    val prefix = when {
                        !schoolOk || !avail -> "x "
                        atRisk -> "! "
                        else -> ""
                    }
                    // Red label text is used only when a risky action can actually be taken; a
                    // disabled risky row keeps the dim color.
                    val labelColor = if (atRisk && enabled) Palette.danger else color
                    ui.font.drawTop(ui.batch, prefix + a.label, r.x + 6f, r.y + r.height - 4f, labelColor)
                    val costTxt = "${a.energyCost} EN"
                    val cw = ui.font.width(costTxt)
                    // Since affordable is false for every locked row, the energy cost is shown in
                    // danger color on locked rows as well as on rows the player cannot pay for.
                    val costColor = when {
                        !affordable -> Palette.danger
                        !avail      -> Palette.textDim
                        else        -> Palette.accent
                    }
                    ui.font.drawTop(ui.batch, costTxt, r.x + r.width - cw - 6f, r.y + r.height - 4f, costColor)
                    // First match wins. For example, an action already used twice this month that
                    // is also a scholarship risk shows "(low return)" rather than the warning.
                    val sub = when {
                        !schoolOk -> "wrong school"
                        !avail -> a.lockedHint ?: "locked"
                        !affordable -> "too exhausted"
                        done >= 3 -> "nothing new here"
                        done == 2 -> "(low return)"
                        atRisk -> effectsHint(a.effects) + "  \u26a0 scholarship"
                        else -> effectsHint(a.effects)
                    }
                    // Risk and unaffordability show red; categories used two or more times this
                    // month are muted.
                    val subColor = when {
                        atRisk -> Palette.danger
                        !affordable -> Palette.danger
                        done >= 2 -> Palette.muted
                        else -> Palette.textDim
                    }
                    ui.font.drawTop(ui.batch, sub, r.x + 6f, r.y + 12f, subColor)
                    ui.batch.end()
                    // The tap is taken only when the row is enabled and no drag is active. After
                    // the action, the tab closes and the lambda returns so no further rows are
                    // drawn; the scroll indicator below is still drawn this frame.
                    if (enabled && !draggingActivities && Input.tappedIn(r)) {
                        takeAction(a)
                        openTab = null
                        return@withClip  // bail out of the withClip
                    }
                }
            }
        }

        // Scroll indicator on the right edge
        if (maxScroll > 0f) {
            // The thumb is the visible share of the list, with a 10-unit minimum.
            val indicatorH = (listH * listH / totalH).coerceAtLeast(10f)
            val pct = activitiesScroll / maxScroll
            // Uses (1 - pct), so scroll 0 places the thumb at the top, the reverse of the feed,
            // which starts at the bottom.
            val indicatorY = listBottom + (listH - indicatorH) * (1f - pct)
            ui.fill(228f, listBottom, 2f, listH, Palette.panelDark)
            ui.fill(228f, indicatorY, 2f, indicatorH, Palette.accent)
        }
    }

    /** Compact human-readable hint of top action effects.
     *  Shows up to 3 of the largest stat deltas as "+Nxx" strings. */
    private fun effectsHint(effects: Map<String, Int>): String {
        // Sorts by signed value, so gains come first and losses last, then keeps three entries.
        // For example {design: 3, stress: 8, energy: -10} gives "+8ST  +3DSN  -10EN". A zero value
        // gets no sign, e.g. "0EN".
        return effects.entries
            .sortedByDescending { it.value }  // biggest gains first
            .take(3)
            .joinToString("  ") { (k, v) ->
                val sign = if (v > 0) "+" else ""
                // Keys not listed fall back to their first three letters in upper case, so "gpa"
                // is shown as "GPA".
                val short = when (k) {
                    "management"    -> "MGT"
                    "design"        -> "DSN"
                    "energy"        -> "EN"
                    "reputation"    -> "REP"
                    "business"      -> "BIZ"
                    "communication" -> "COM"
                    "stress"        -> "ST"
                    "whimsy"        -> "WHM"
                    "aia"           -> "AIA"
                    "faia"          -> "FAIA"
                    "money"         -> "$"
                    "voice"         -> "VOI"
                    "burnout"       -> "BU"
                    "confidence"    -> "CON"
                    "portfolio"     -> "PRT"
                    "technical"     -> "TCH"
                    "network"       -> "NET"
                    else            -> k.take(3).uppercase()
                }
                "$sign$v$short"
            }
    }

    /**
     * Writes the stage, hours per division, exam results and service points as a column of text,
     * moving y down by fixed steps. Both division loops index the stat arrays by enum ordinal, so
     * those arrays need a slot for every AreDivision entry.
     */
    private fun drawCareerTab(ui: UiKit) {
        val s = game.state.stats
        ui.batch.begin()
        var y = 510f
        ui.font.drawTop(ui.batch, "STAGE: ${stageLabel()}", 16f, y, Palette.accent); y -= 16f
        ui.font.drawTop(ui.batch, "AXP HOURS  (NEED 3740)", 16f, y, Palette.text); y -= 12f
        for (d in AreDivision.entries) {
            val h = s.axpHours[d.ordinal]
            ui.font.drawTop(ui.batch, "  ${d.short}: $h", 16f, y, Palette.textDim)
            y -= 10f
        }
        y -= 6f
        ui.font.drawTop(ui.batch, "ARE  (PASS ALL 6)", 16f, y, Palette.text); y -= 12f
        for (d in AreDivision.entries) {
            val passed = s.arePassed[d.ordinal]
            val att = s.areAttempts[d.ordinal]
            // A passed division shows PASS in ok color; others show dashes.
            val mark = if (passed) "PASS" else "----"
            // The attempt count is added only after the first attempt, e.g. "(X2)" after two
            // tries.
            val attStr = if (att > 0) "  (X$att)" else ""
            ui.font.drawTop(ui.batch, "  ${d.short}: $mark$attStr", 16f, y,
                if (passed) Palette.ok else Palette.textDim)
            y -= 10f
        }
        y -= 6f
        ui.font.drawTop(ui.batch, "AIA SERVICE: ${s.aiaServicePoints}", 16f, y, Palette.text); y -= 12f
        // The points line is highlighted once faiaPoints plus aiaServicePoints reach 60, e.g. 35 +
        // 25.
        ui.font.drawTop(ui.batch, "FAIA POINTS: ${s.faiaPoints}", 16f, y,
            if (s.faiaPoints + s.aiaServicePoints >= 60) Palette.accent else Palette.text)
        ui.batch.end()
    }

    /**
     * Lists skills, resources and career counters as text rows, then up to six recent
     * accomplishments, and offers a button that switches to StatsScreen.
     */
    private fun drawStatsTab(ui: UiKit) {
        // Condensed stat readout with a link to the full StatsScreen.
        val s = game.state.stats
        ui.batch.begin()
        var y = 510f
        // Skills + resources condensed to compact rows
        ui.font.drawTop(ui.batch, "SKILLS", 16f, y, Palette.accent); y -= 14f
        // The local row function draws at the shared y and then moves it down 11, so rows must be
        // called in display order.
        fun row(label: String, value: Int) {
            ui.font.drawTop(ui.batch, "$label: $value", 16f, y, Palette.text); y -= 11f
        }
        row("DESIGN (DSN)       ", s.design)
        row("TECHNICAL (TCH)    ", s.technical)
        row("MANAGEMENT (MGT)   ", s.management)
        row("COMMUNICATION (COM)", s.communication)
        row("BUSINESS (BIZ)     ", s.business)
        y -= 6f
        ui.font.drawTop(ui.batch, "RESOURCES", 16f, y, Palette.accent); y -= 14f
        row("MONEY ($)          ", s.money)
        row("ENERGY (EN)        ", s.energy)
        row("STRESS (ST)        ", s.stress)
        row("REPUTATION (REP)   ", s.reputation)
        row("NETWORK (NET)      ", s.network)
        row("PORTFOLIO (PRT)    ", s.portfolioQuality)
        y -= 6f
        ui.font.drawTop(ui.batch, "CAREER SUMMARY", 16f, y, Palette.accent); y -= 14f
        row("BUILDINGS    ", s.buildingsCompleted)
        row("AWARDS       ", s.awardsWon)
        row("ARTICLES     ", s.articlesPublished)
        row("MENTORED     ", s.architectsMentored)
        // Show up to 6 most recent accomplishments, newest first
        val recent = game.state.accomplishmentLog.takeLast(6).asReversed()
        if (recent.isNotEmpty()) {
            y -= 6f
            ui.font.drawTop(ui.batch, "RECENT RECORD", 16f, y, Palette.accent); y -= 12f
            for (a in recent) {
                // The tag is the first four letters of the category enum name, and the label is
                // cut to 28 characters so it fits beside the tag at x 50.
                ui.font.drawTop(ui.batch, "[${a.category.name.take(4)}]", 16f, y, Palette.draftingCream)
                ui.font.drawTop(ui.batch, a.label.take(28), 50f, y, Palette.text)
                y -= 10f
                // Stops before the list reaches the full-details button, whose top is at 144 + 18
                // = 162.
                if (y < 156f) break
            }
        }
        ui.batch.end()

        // Link to the full stats screen
        val fullBtn = Rectangle(16f, 144f, 208f, 18f)
        if (ui.button(fullBtn, "VIEW FULL DETAILS \u2192", Palette.panelDark, Palette.accent)) {
            // Switches screens right away; this screen keeps its own fields but stops rendering
            // until it is shown again.
            game.setScreen(StatsScreen(game))
        }
    }

    /**
     * Shows five identity meters, each 26 units apart, plus four fixed hint lines. Of those hints,
     * only the burnout check is enforced in this file, through checkAutoEvents at burnout 80.
     */
    private fun drawIdentityTab(ui: UiKit) {
        val s = game.state.stats
        ui.batch.begin()
        ui.font.drawTop(ui.batch, "WHO YOU'RE BECOMING", 16f, 510f, Palette.accent)
        ui.batch.end()
        ui.meter(16f, 478f, 200f, "VOICE (VOI)",         s.voice,       Palette.ok)
        ui.meter(16f, 452f, 200f, "CONFIDENCE (CON)",    s.confidence,  Palette.text)
        ui.meter(16f, 426f, 200f, "BURNOUT (BU)",        s.burnout,     Palette.danger)
        ui.meter(16f, 400f, 200f, "WHIMSY (WHM)",        s.whimsy,      Palette.lavender)
        ui.meter(16f, 374f, 200f, "HEALTH (HP)",         s.health,      Palette.draftingCream)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, "VOICE OPENS DIALOGUE CHOICES.", 16f, 348f, Palette.textDim)
        ui.font.drawTop(ui.batch, "BURNOUT > 80 FORCES AN EXIT.", 16f, 336f, Palette.textDim)
        ui.font.drawTop(ui.batch, "WHIMSY UNLOCKS SECRET ENDINGS.", 16f, 324f, Palette.textDim)
        ui.font.drawTop(ui.batch, "HEALTH < 40 GETS YOU SICK.", 16f, 312f, Palette.textDim)
        ui.batch.end()
    }

    // ---- settings / backup -------------------------------------------

    private fun drawSettingsOverlay(ui: UiKit) {
        // Handles save, export, delete, the CRT toggle and content reload. Each button writes a
        // status line and disarms the delete confirmation, and the status text is drawn last.
        ui.fill(0f, 132f, 240f, 408f, Palette.shadow)
        ui.panel(8f, 138f, 224f, 396f, "SAVE & SETTINGS")
        val backBtn = Rectangle(180f, 510f, 46f, 16f)
        if (ui.button(backBtn, "BACK")) {
            showSettings = false
            settingsStatus = ""
            deleteConfirmStep = 0
            return
        }

        ui.batch.begin()
        ui.font.drawTop(ui.batch, "AUTOSAVE  ACTIVE", 16f, 490f, Palette.ok)
        ui.font.drawTop(ui.batch, "End Month + app pause", 16f, 478f, Palette.textDim)
        ui.font.drawTop(ui.batch, "CLOUD  AUTO BACKUP", 16f, 460f, Palette.ok)
        ui.font.drawTop(ui.batch, "Syncs to Google Drive", 16f, 448f, Palette.textDim)
        // Read once per frame before the buttons, so the delete logic below uses the state as it
        // was at the start of the frame.
        val hasSave = SaveSystem.exists()
        ui.font.drawTop(
            ui.batch,
            if (hasSave) "LOCAL SAVE: PRESENT" else "LOCAL SAVE: NONE",
            16f, 428f,
            if (hasSave) Palette.text else Palette.textDim
        )
        ui.batch.end()

        val saveBtn = Rectangle(16f, 400f, 208f, 18f)
        if (ui.button(saveBtn, "BACKUP NOW")) {
            // The boolean result decides the status text; BACKUP NOW does not change any game
            // state.
            val ok = SaveSystem.save(game.state)
            settingsStatus = if (ok) "Saved." else "Save failed."
            deleteConfirmStep = 0
        }

        val exportBtn = Rectangle(16f, 376f, 208f, 18f)
        if (ui.button(exportBtn, "EXPORT TO LOCAL")) {
            // Locale.US keeps the digits plain ASCII on any device locale, giving stamps like
            // 20xxMMdd-HHmm for the export name.
            val ts = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
            val path = SaveSystem.export(game.state, ts)
            // A null path from export means failure.
            settingsStatus = if (path != null) "Exported." else "Export failed."
            deleteConfirmStep = 0
        }

        val delBtn = Rectangle(16f, 352f, 208f, 18f)
        val delLabel = if (deleteConfirmStep == 0) "DELETE SAVE" else "TAP AGAIN TO CONFIRM"
        // The first tap arms the delete and the second deletes. If there is no save, the tap
        // reports that and stays disarmed.
        if (ui.button(delBtn, delLabel, Palette.panelDark, Palette.danger)) {
            if (!hasSave) {
                settingsStatus = "No local save to delete."
                deleteConfirmStep = 0
            } else if (deleteConfirmStep == 0) {
                deleteConfirmStep = 1
                settingsStatus = "Tap again to confirm."
            } else {
                SaveSystem.delete()
                deleteConfirmStep = 0
                settingsStatus = "Save deleted."
            }
        }

        // CRT post-effect toggle.
        val crtBtn = Rectangle(16f, 326f, 100f, 18f)
        val crtLabel = if (game.crt.enabled) "CRT: ON" else "CRT: OFF"
        if (ui.button(crtBtn, crtLabel)) {
            // Flips the flag on game.crt directly; the status text reports the new value.
            game.crt.enabled = !game.crt.enabled
            settingsStatus = if (game.crt.enabled) "CRT effect on." else "CRT effect off."
            deleteConfirmStep = 0
        }

        // Reload content without restarting.
        val reloadBtn = Rectangle(124f, 326f, 100f, 18f)
        if (ui.button(reloadBtn, "RELOAD")) {
            // The status reads totalItems after load returns, so it shows the count from the new
            // load.
            ContentRegistry.load()
            settingsStatus = "Reloaded ${ContentRegistry.totalItems} items."
            deleteConfirmStep = 0
        }

        // Content registry parse summary.
        ui.batch.begin()
        // Parse errors come from the last load, so the count updates after RELOAD.
        val errCount = ContentRegistry.parseErrors.size
        val regLabel = if (errCount > 0) "CONTENT: ${ContentRegistry.totalItems} loaded, $errCount failed"
                       else "CONTENT: ${ContentRegistry.totalItems} loaded"
        val regColor = if (errCount > 0) Palette.danger else Palette.textDim
        ui.font.drawTop(ui.batch, regLabel, 16f, 304f, regColor)
        if (errCount > 0) {
            var ey = 290f
            for (err in ContentRegistry.parseErrors.take(4)) {
                // Errors longer than 50 characters are cut to 47 characters plus "...", exactly 50
                // in total; at most four are listed, 11 units apart.
                ui.font.drawTop(ui.batch, if (err.length > 50) err.substring(0, 47) + "..." else err,
                    16f, ey, Palette.muted)
                ey -= 11f
            }
        }
        ui.batch.end()

        if (settingsStatus.isNotEmpty()) {
            ui.batch.begin()
            // Wrapped to 208 units starting at y 320, just below the CRT and RELOAD row.
            ui.font.drawWrappedTop(ui.batch, settingsStatus, 16f, 320f, 208f, Palette.accent)
            ui.batch.end()
        }
    }

    // ---- crit consumables --------------------------------------------

    /** Modal prompt — three cost-tiered material choices. Tapping one applies the
     *  corresponding flag and clears the prompt. Modal: blocks event card and tab UI
     *  until the player answers. */
    private fun drawCritMaterialModal(ui: UiKit) {
        // Dim-top scrim covers the whole content area
        ui.fill(0f, 132f, 240f, 408f, Palette.shadow)
        // Drawn above the event card in place of it; while pendingCritMaterial is set, render does
        // not draw the card or its choices.
        ui.panel(8f, 200f, 224f, 280f, "BEFORE THE CRIT")
        ui.batch.begin()
        ui.font.drawWrappedTop(
            ui.batch,
            "What did you build the model out of this week?",
            16f, 460f, 208f, Palette.text
        )
        ui.batch.end()
        // Prices are negative and are added to money, so the cheap option takes 20 and the premium
        // one takes 240.
        val options = listOf(
            Triple("Cardboard + glue ($20)", "tier_cheap", -20),
            Triple("Basswood + chipboard ($90)", "tier_mid", -90),
            Triple("Premium basswood + acrylic ($240)", "tier_premium", -240),
        )
        var rowY = 410f
        for ((label, flag, price) in options) {
            // Each option is 36 tall and they are 42 apart (a 6-unit gap), so their bottoms sit at
            // 374, 332 and 290.
            val r = Rectangle(16f, rowY - 36f, 208f, 36f)
            ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
            ui.fill(r.x, r.y, r.width, r.height, Palette.panel)
            ui.outline(r.x, r.y, r.width, r.height, Palette.panelEdge)
            ui.batch.begin()
            ui.font.drawTop(ui.batch, label, r.x + 6f, r.y + r.height - 4f, Palette.text)
            ui.font.drawTop(ui.batch, "${price}$ \u00b7 sets material flag", r.x + 6f, r.y + 12f, Palette.textDim)
            ui.batch.end()
            if (Input.tappedIn(r)) {
                // Money is not checked first, so a purchase can push the balance below zero, which
                // lets checkAutoEvents raise eviction_event if it has not fired yet.
                game.state.stats.money += price
                game.state.setFlag(flag)
                game.state.logLine("Material: $label")
                pendingCritMaterial = false
                // Returning after the first hit means only one option can be applied per tap.
                return
            }
            rowY -= 42f
        }
    }

    // ---- event cards -------------------------------------------------

    private fun drawEventCard(ui: UiKit) {
        // Draws the event body and its choices stacked below it; a tap on a pickable choice
        // applies it, logs it, schedules a sidequest follow-up if needed, and closes the card.
        val ev = activeEvent!!
        ui.fill(0f, 132f, 240f, 408f, Palette.shadow)
        // Slide-down-and-settle fade-in for the event card.
        val slidePx = (1f - cardFade.value) * 12f
        ui.panel(8f, 138f - slidePx, 224f, 396f, ev.title)

        ui.sectionLine(16f, 513f, 208f, game.state.calendar.dateLabel())
        ui.batch.begin()
        val textTopY = 502f
        val bodyH = ui.font.drawWrappedTop(ui.batch, ev.body, 16f, textTopY, 208f, Palette.text)
        ui.batch.end()

        // The first choice starts 12 units below the bottom of the wrapped body text.
        var y = 506f - bodyH - 12f
        for ((i, c) in ev.choices.withIndex()) {
            // A choice with no requires check can always be picked; a failing check shows it
            // greyed with an "x " prefix and ignores taps.
            val canPick = c.requires?.invoke(game.state.stats) ?: true
            val prefix = if (canPick) "> " else "x "
            val lines = ui.font.wrap(prefix + c.text, 200f)
            // Box height is 14 plus 10 per wrapped line, so a two-line choice is 34 tall.
            val bh = 14f + lines.size * 10f
            val r = Rectangle(14f, y - bh, 212f, bh)
            val fill = if (canPick) Palette.panel else Palette.panelDark
            val textColor = if (canPick) Palette.text else Palette.muted
            ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
            ui.fill(r.x, r.y, r.width, r.height, fill)
            ui.fill(r.x, r.y + r.height - 1f, r.width, 1f, if (canPick) Palette.text else Palette.muted)
            ui.outline(r.x, r.y, r.width, r.height, Palette.shadow)
            ui.batch.begin()
            lines.forEachIndexed { li, line ->
                ui.font.drawTop(ui.batch, line, r.x + 6f, r.y + r.height - 6f - li * 10f, textColor)
            }
            ui.batch.end()
            if (canPick && Input.tappedIn(r)) {
                // The outcome is applied by EventEngine using the choice index, so ev.choices and
                // the engine must agree on order.
                EventEngine.apply(game.state, ev, i)
                game.state.logLine("» ${c.text}")
                // If this event came from a sidequest beat, schedule next beat (if any)
                activeSidequestBeat?.let { (sqId, beatI, choices) ->
                    val pickedChoice = choices.getOrNull(i)
                    // The index i lines up with the beat's raw choices because fireSidequestBeat
                    // maps them in the same order. The next beat is the choice's nextBeat, or
                    // index + 1. Its delay is the monthOffset gap, at least 1: offsets 0 then 3
                    // give 3 months, and equal or falling offsets give 1. The "sq:<id>:<beat>" id
                    // is parsed back by drainConsequenceQueue.
                    val sq = ContentRegistry.sidequest(sqId)
                    if (pickedChoice != null && sq != null) {
                        val nextBeat = pickedChoice.nextBeat ?: (beatI + 1)
                        val nextBeatData = sq.beats.getOrNull(nextBeat)
                        if (nextBeatData != null) {
                            val delay = (nextBeatData.monthOffset - (sq.beats[beatI].monthOffset)).coerceAtLeast(1)
                            game.state.pendingConsequences.add(
                                PendingConsequence(delay, "sq:${sqId}:${nextBeat}", null, sq.title)
                            )
                        }
                    }
                }
                // Cleared whether or not a follow-up was scheduled, so a later plain event is
                // never treated as a sidequest beat.
                activeSidequestBeat = null
                activeEvent = null
                return
            }
            y -= bh + 4f
            // Choices that would start below y 150 are not drawn and cannot be tapped.
            if (y < 150f) break
        }
    }

    // ---- action resolution -------------------------------------------

    private fun takeAction(action: GameAction) {
        // Applies one action: pays energy, scales its effects by how often its category was used
        // this month, logs it, then runs label-specific outcomes. It may end by opening another
        // screen or by rolling a follow-up event.
        val s = game.state
        // Repeats the UI's energy check so a direct call cannot take energy below the cost.
        if (s.stats.energy < action.energyCost) return
        s.stats.energy = (s.stats.energy - action.energyCost).coerceAtLeast(0)

        // ---- Diminishing returns ---------------------------------------
        val priorCount = s.monthlyActionCounts[action.category] ?: 0
        // The category's uses this month decide the scale. For design +5 the first use gives 5,
        // the second (5 × 0.6) = 3, the third 1 (1.5 truncated), and the fourth and later 0.
        val multiplier = when (priorCount) {
            0 -> 1.0f
            1 -> 0.6f
            2 -> 0.3f
            else -> 0.0f
        }
        // Counted even when the multiplier is already 0, so the later log notes keep tracking
        // repeated use.
        s.monthlyActionCounts[action.category] = priorCount + 1

        // Stats that shouldn't scale with diminishing returns (economic transactions)
        val untouchedStats = setOf("money", "energy", "stress", "burnout", "health", "debt")
        // Money, energy, stress, burnout, health and debt effects keep their full value on every
        // use; for example money +200 is still +200 on the fourth use. Only the other stats
        // shrink.
        val scaledEffects = action.effects.mapValues { (k, v) ->
            if (k in untouchedStats) v else (v * multiplier).toInt()
        }
        s.stats.apply(scaledEffects)
        // Hours are added at full value, unaffected by the multiplier, and only when the division
        // index is a valid slot.
        if (action.axpBump > 0 && action.axpDivisionIndex in s.stats.axpHours.indices) {
            s.stats.axpHours[action.axpDivisionIndex] += action.axpBump
        }
        // "Eat real food" resets the meal clock
        if (action.label == "Eat real food") s.monthsSinceRealFood = 0
        s.logLine("• ${action.label}")
        // Blank flavor text is skipped so no empty indented line appears in the feed.
        val flavor = action.pickFlavor()
        if (flavor.isNotBlank()) s.logLine("  $flavor")
        // Inline diminishing-returns note (gives player feedback without being annoying)
        when (priorCount) {
            // The note matches the use number: none on the first use, escalating text on the
            // second to fourth, and the same line from the fifth use on.
            1 -> s.logLine("  …the returns feel thinner this time.")
            2 -> s.logLine("  …it's not landing the way it did earlier.")
            3 -> s.logLine("  …nothing new here. Maybe next month.")
            else -> if (priorCount >= 4) s.logLine("  …you go through the motions. Nothing sticks.")
        }

        // ---- Unique one-time actions -----------------------------------
        if (action.label == "Open NCARB Record") {
            // The flag is set on every use of this action, but setting it again has no visible
            // effect beyond repeating the log line.
            s.setFlag("ncarb_open")
            s.logLine("NCARB record opened. ARE divisions are now available.")
        }

        // ---- Accomplishment logging ------------------------------------
        when (action.label) {
            "Cultural institution" -> { s.stats.buildingsCompleted++; s.addAccomplishment(AccCategory.BUILT_WORK, "Cultural institution (m${s.calendar.absoluteMonth})", 4, listOf("cultural", "signature")) }
            "Adaptive reuse" -> { s.stats.buildingsCompleted++; s.addAccomplishment(AccCategory.BUILT_WORK, "Adaptive reuse (m${s.calendar.absoluteMonth})", 2, listOf("adaptive_reuse")) }
            "Residential project" -> { s.stats.buildingsCompleted++; s.addAccomplishment(AccCategory.BUILT_WORK, "Residential project (m${s.calendar.absoluteMonth})", 2, listOf("residential")) }
            "Commercial mid-rise"-> { s.stats.buildingsCompleted++; s.addAccomplishment(AccCategory.BUILT_WORK, "Commercial mid-rise (m${s.calendar.absoluteMonth})", 2, listOf("commercial")) }
            "Civic / institutional"    -> { s.stats.buildingsCompleted++; s.addAccomplishment(AccCategory.BUILT_WORK, "Civic project (m${s.calendar.absoluteMonth})", 3, listOf("civic", "community", "public_interest")) }
            "Write for the journal"    -> { s.stats.articlesPublished++; s.addAccomplishment(AccCategory.PUBLICATION, "Journal article (m${s.calendar.absoluteMonth})", 2, listOf("publication")) }
            "Mentor a junior"          -> { if (s.stats.architectsMentored % 4 == 0) s.addAccomplishment(AccCategory.MENTORSHIP, "Mentee (m${s.calendar.absoluteMonth})", 2, listOf("mentorship")) }
            "Submit for design award"  -> {
                // Award tiers go by this sum, not by the diminished effects. For example,
                // portfolio 40 + design 45 + reputation 30 + a roll of 1 to 20 gives 116 to 135,
                // which always lands the regional tier.
                val score = s.stats.portfolioQuality + s.stats.design + s.stats.reputation + (1..20).random()
                when {
                    score >= 140 -> { s.stats.awardsWon++; s.stats.reputation += 6; s.addAccomplishment(AccCategory.AWARD, "National award win (m${s.calendar.absoluteMonth})", 4, listOf("award", "national", "major")); s.logLine("AWARD: NATIONAL WIN. The medal arrives in a velvet box.") }
                    score >= 110 -> { s.stats.awardsWon++; s.stats.reputation += 3; s.addAccomplishment(AccCategory.AWARD, "Regional award (m${s.calendar.absoluteMonth})", 3, listOf("award", "regional")); s.logLine("AWARD: REGIONAL WIN. The chapter dinner runs long.") }
                    score >= 80  -> { s.addAccomplishment(AccCategory.AWARD, "Honorable mention (m${s.calendar.absoluteMonth})", 2, listOf("award", "honorable_mention")); s.logLine("AWARD: Honorable mention. Better than nothing.") }
                    else         -> s.logLine("AWARD: Not this cycle. The portfolio went into the file.")
                }
            }
            "Teach a studio"           -> { s.addAccomplishment(AccCategory.TEACHING, "Studio taught (m${s.calendar.absoluteMonth})", 2, listOf("teaching")) }
            "AIA committee year"       -> { s.addAccomplishment(AccCategory.AIA_SERVICE, "AIA committee year (m${s.calendar.absoluteMonth})", 1, listOf("aia_service")) }
        }

        // AIA membership flag — one-time
        if (action.label == "Join AIA") {
            // The fellowship state is created if missing, and the membership month is written
            // again on every use.
            s.setFlag("aia_member")
            if (s.faia == null) s.faia = FaiaState()
            s.faia!!.aiaMemberSinceMonth = s.calendar.absoluteMonth
            s.logLine("Joined AIA. The membership card arrives in two weeks.")
        }

        // BOOK mechanic
        if (action.label == "Begin Book") {
            // Starting a book resets progress to 0 even if one is already in progress.
            s.setFlag("book_in_progress")
            s.bookProgress = 0
            s.bookLastProgressMonth = s.calendar.absoluteMonth
            s.logLine("Chapter 1 opened. The cursor blinks.")
        }
        if (action.label == "Work on Book") {
            // Each use adds one chapter whatever the multiplier. The 15th use publishes the book
            // once, guarded by book_complete, and applies its bonus through stats.apply.
            s.bookProgress++
            s.bookLastProgressMonth = s.calendar.absoluteMonth
            s.logLine("Manuscript progress: ${s.bookProgress}/15.")
            if (s.bookProgress >= 15 && !s.has("book_complete")) {
                s.setFlag("book_complete")
                // Removing book_in_progress turns the in-progress state off once the book is done.
                s.flags.remove("book_in_progress")
                s.stats.apply(mapOf("communication" to 5, "reputation" to 10, "confidence" to 10, "stress" to -15))
                s.addAccomplishment(AccCategory.BOOK, "Published book (m${s.calendar.absoluteMonth})", 5, listOf("education", "publication", "major"))
                s.logLine("THE BOOK IS PUBLISHED. 312 pages. Your name on the cover.")
            }
        }

        // FAIA-stage commitments
        if (action.label == "Sponsor a candidate") {
            s.eventRecency["faia_sponsor_year"] = s.calendar.absoluteMonth
            s.addAccomplishment(AccCategory.MENTORSHIP, "Sponsored an FAIA candidate (m${s.calendar.absoluteMonth})", 4, listOf("mentorship", "fellowship", "sponsorship"))
            s.logLine("Letter of sponsorship sent. The cycle opens in May.")
            // Track sponsor count for the Boney Award check.
            val key = "sponsored_count_${s.flags.count { it.startsWith("sponsored_count_") } + 1}"
            // Numbered flags act as a counter. If sponsored_count_1 and sponsored_count_2 exist,
            // this use sets sponsored_count_3; maybeAdvanceStage counts them for the Boney Award
            // ending.
            s.setFlag(key)
        }
        if (action.label == "Serve on FAIA Jury") {
            s.eventRecency["faia_jury_year"] = s.calendar.absoluteMonth
            s.addAccomplishment(AccCategory.AIA_SERVICE, "Served on Fellowship Jury (m${s.calendar.absoluteMonth})", 3, listOf("aia_service", "fellowship", "jury"))
            s.logLine("Three days of binders. You read every file twice.")
            // Same counting pattern as sponsorship; the jury_served_ flag count feeds the Boney
            // Award check.
            val key = "jury_served_${s.flags.count { it.startsWith("jury_served_") } + 1}"
            s.setFlag(key)
        }
        if (action.label == "Run for Regional Rep") {
            s.setFlag("college_regional_rep")
            s.logLine("Elected Regional Representative. The College has a new face from your region.")
        }
        if (action.label == "Run for Executive Cmte") {
            s.setFlag("college_executive")
            s.logLine("Seated on the Executive Committee. The quarterly DC trips begin.")
        }
        if (action.label == "Stand for Chancellor") {
            s.setFlag("college_chancellor")
            s.logLine("ELECTED CHANCELLOR of the College of Fellows. The torch passes to you.")
        }
        if (action.label == "Apply for Latrobe Prize") {
            s.eventRecency["latrobe_attempt"] = s.calendar.absoluteMonth
            // For example, portfolio 30 + reputation 25 + service 30 / 3 (=10) + 1 to 20 gives 66
            // to 85, so rolls of 9 or more reach the 75 needed to win.
            val roll = s.stats.portfolioQuality + s.stats.reputation + s.stats.aiaServicePoints / 3 + (1..20).random()
            if (roll >= 75) {
                s.setFlag("latrobe_won")
                s.stats.money += 150_000
                s.stats.reputation += 8
                s.addAccomplishment(AccCategory.AWARD, "Latrobe Prize laureate (m${s.calendar.absoluteMonth})", 5, listOf("award", "research", "major"))
                s.logLine("LATROBE PRIZE: AWARDED. $150,000 deposited. The research begins.")
            } else s.logLine("Latrobe: not this cycle. The proposal goes back in the drawer.")
        }
        if (action.label == "Plan firm succession") {
            // Progress is the count of existing succession_progress_ flags plus one, so the sixth
            // use sets firm_transitioned, which the firm_emeritus ending requires.
            val i = s.flags.count { it.startsWith("succession_progress_") } + 1
            s.setFlag("succession_progress_$i")
            s.logLine("Succession progress: $i/6.")
            if (i >= 6) {
                s.setFlag("firm_transitioned")
                s.logLine("FIRM TRANSITIONED. Your name on the door becomes 'founding partner emeritus'.")
                s.addAccomplishment(AccCategory.AIA_SERVICE, "Firm successfully transitioned (m${s.calendar.absoluteMonth})", 4, listOf("legacy", "succession"))
            }
        }

        // FAIA application: open dedicated screen instead of stat tweaks
        if (action.label == "FAIA Application") {
            // Scaled effects and logs above have already been applied. Returning here skips the
            // event hook, since the application screen takes over.
            if (s.faia == null) s.faia = FaiaState()
            s.faia!!.started = true
            game.setScreen(FaiaApplicationScreen(game))
            return
        }

        // CSE special case
        if (action.label == "Sit ARE: CSE") {
            // Needs 60. Business 20 passes only on the top roll of 40, and business 50 or more
            // always passes. A failure records the month in eventRecency.
            val roll = s.stats.business + (10..40).random()
            if (roll >= 60) {
                s.setFlag("cse_passed")
                s.logLine(listOf("CSE: passed. California license unlocked.", "CSE: passed. The California seal is real.", "CSE: passed. Sacramento sends the paperwork.").random())
            } else {
                s.logLine(listOf("CSE: did not pass. 60-day cooldown before retake.", "CSE: did not pass. Sixty days feels like a sentence.", "CSE: did not pass. You close the browser tab slowly.").random())
                s.eventRecency["are_attempt:CSE"] = s.calendar.absoluteMonth
            }
        }

        // ARE: via live multiple-choice exam screen
        if (action.areDivision != null) {
            // The attempt month is recorded before the exam screen opens; returning skips the
            // event hook because this screen is replaced.
            s.eventRecency["are_attempt:${action.areDivision.name}"] = s.calendar.absoluteMonth
            game.setScreen(AreExamScreen(game, action.areDivision))
            return  // exam screen replaces LifeScreen
        }

        // Event hook: roll a random event matching the action's tags.
        if (action.eventTags.isNotEmpty()) {
            // Only a non-null roll replaces activeEvent, so an action with no matching event
            // leaves the screen as it was.
            val ev = EventEngine.rollRandom(s, action.eventTags)
            if (ev != null) activeEvent = ev
        }
    }

    /**
     * Drain one entry from s.consequenceQueue (consequences whose monthsRemaining
     * hit 0 in endMonth). Three resolution paths tried in order:
     *  1. registry sidequest beat, eventId of form "sq:<sqId>:<beatIdx>"
     *  2. legacy EventEngine.byId(pc.eventId)
     *  3. error log — content authoring needs to add this id
     */
    private fun drainConsequenceQueue() {
        // Handles one entry per call from the front of the queue. An entry is removed before its
        // condition is checked, so one whose condition fails is dropped for good.
        val s = game.state
        if (s.consequenceQueue.isEmpty()) return
        val pc = s.consequenceQueue.removeFirst()
        if (!ConsequenceConditions.evaluate(pc.conditionId, s)) return

        // Path 1: sidequest beat — eventId of form "sq:<sqId>:<beatIdx>"
        if (pc.eventId.startsWith("sq:")) {
            // For example "sq:abc:2" splits into ["sq", "abc", "2"]. An id whose sidequest part
            // contains ':' gives more than three parts and falls through to the event lookup.
            val parts = pc.eventId.split(":")
            if (parts.size == 3) {
                val sqId = parts[1]
                // A non-numeric beat index drops the entry without firing anything.
                val beatIdx = parts[2].toIntOrNull() ?: return
                val sq = ContentRegistry.sidequest(sqId)
                // Returns even when the sidequest id is unknown, so a sidequest-form id never
                // reaches the event lookup.
                if (sq != null) fireSidequestBeat(sq, beatIdx)
                return
            }
        }

        // Path 2: legacy event
        val ev = EventEngine.byId(pc.eventId)
        // A found event is shown on the next frame; while it is up, render stops draining more
        // entries.
        if (ev != null) {
            activeEvent = ev
            return
        }

        // Path 3: log so authors notice
        Gdx.app?.error("LifeScreen", "consequence event id '${pc.eventId}' not found")
    }

    /** Pick a random registry event weighted by recency. */
    private fun pickRandomRegistryEvent(s: GameState): GameEvent? {
        // stageTag is empty once the game has ENDED, which turns the phase filter off.
        val currentPhase = stageTag()         // career phase tag
        val currentMonth = s.calendar.absoluteMonth
        // pool applies eligibility and one-shot filters
        val list = ContentRegistry.pool<Event>(s)
            // Phase filter: event must be tagged with the current phase or "any"
            .filter { ev ->
                currentPhase.isEmpty() || ev.tags.contains(currentPhase) || ev.tags.contains("any")
            }
        // With nothing eligible, endMonth falls back to the legacy engine.
        if (list.isEmpty()) return null

        // Recency weighting: monthsSinceLastSeen tells us how recently this event fired.
        // recency = 0.1 (fired this month) → 1.0 (never fired)
        fun recencyFactor(ev: Event): Float {
            // An event never seen before gets full weight.
            val lastMonth = s.eventRecency[ev.id] ?: return 1.0f
            val age = currentMonth - lastMonth
            return when {
                age <= 1 -> 0.1f   // fired within the last month
                age == 2 -> 0.3f
                age == 3 -> 0.6f
                else     -> 1.0f   // longer than 3 months — full weight
            }
        }

        // Weighted pick: weight × recency × random
        val weighted = list.map { ev -> ev to (ev.weight * recencyFactor(ev)) }
        // If every weight is 0, nothing is picked rather than dividing the roll over an empty
        // range.
        val total = weighted.sumOf { it.second.toDouble() }
        if (total <= 0.0) return null
        // Walks the list subtracting weights. With A weighing 2.0 and B 0.2 (weight 2 fired last
        // month, × 0.1), the total is 2.2; a roll of 2.1 leaves 0.1 after A and -0.1 after B, so B
        // wins.
        var roll = Math.random() * total
        var picked: Event? = null
        for ((ev, w) in weighted) {
            roll -= w
            if (roll <= 0) { picked = ev; break }
        }
        // Falls back to the last entry if rounding leaves the roll slightly above zero after the
        // loop.
        val winner = picked ?: weighted.last().first
        // Recording the month here makes the recency factor apply on later picks; endMonth drops
        // entries older than 24 months.
        s.eventRecency[winner.id] = currentMonth
        return convertRegistryEventToLegacy(winner)
    }

    /** Pick a sidequest matching conditions, side-quest variant of pickRandomRegistryEvent. */
    private fun pickRandomRegistrySidequest(s: GameState): Sidequest? {
        // Same phase filter as events; the weighted choice itself is made by
        // ContentRegistry.pickWeighted.
        val phase = stageTag()
        val filtered = ContentRegistry.pool<Sidequest>(s)
            .filter { sq -> phase.isEmpty() || sq.tags.contains(phase) || sq.tags.contains("any") }
        return ContentRegistry.pickWeighted(filtered)
    }

    /**
     * Show a sidequest's first beat as an ordinary GameEvent popup. The choices
     * mutate stats and (optionally) set a flag. When the player picks a choice,
     * the next beat is scheduled as a PendingConsequence so it drains and fires
     * a follow-up event some months later.
     */
    private fun fireSidequestAsEvent(sq: Sidequest) {
        // The fired:<id> flag is set before the first beat is shown, so a one-shot sidequest is
        // marked even if its beat list is empty.
        if (sq.oneShot) game.state.setFlag("fired:${sq.id}")
        // The first beat fires immediately regardless of its monthOffset;
        // later beats are scheduled relative to the previous one.
        fireSidequestBeat(sq, 0)
    }

    private fun fireSidequestBeat(sq: Sidequest, beatIndex: Int) {
        // A missing beat index ends the chain silently, which is how a sidequest finishes after
        // its last beat.
        val beat = sq.beats.getOrNull(beatIndex) ?: return
        // The id combines the sidequest id and beat index, e.g. "abc#1". Only the first beat
        // carries oneShot, so follow-up beats are not marked as one-shot.
        val ev = GameEvent(
            id = "${sq.id}#${beatIndex}",
            title = sq.title,
            body = beat.text,
            choices = beat.choices.map { c ->
                GameChoice(text = c.label, deltas = c.effects, addFlag = c.setFlag)
            },
            tags = sq.tags.toSet(),
            oneShot = sq.oneShot && beatIndex == 0
        )
        // Setting both fields together matters: drawEventCard relies on activeSidequestBeat to
        // know which sidequest and beat the card belongs to.
        activeEvent = ev
        // Remember the beat so the choice handler can schedule the next one.
        activeSidequestBeat = Triple(sq.id, beatIndex, beat.choices)
    }

    /** Convert a content-pipeline Event → legacy GameEvent (used by EventEngine flow). */
    private fun convertRegistryEventToLegacy(ev: Event): GameEvent =
        GameEvent(
            id = ev.id,
            title = ev.title,
            body = ev.body,
            choices = ev.choices.map { c ->
                GameChoice(text = c.label, deltas = c.effects, addFlag = c.setFlag)
            },
            tags = ev.tags.toSet(),
            oneShot = ev.oneShot
        )

    /**
     * Checks are ordered by priority and at most one runs per call. A matching check returns even
     * if EventEngine.byId finds no event, so lower checks wait until a later frame. Each check is
     * skipped once its fired:<id> flag exists.
     */
    private fun checkAutoEvents() {
        val s = game.state
        if (activeEvent != null) return

        if (s.stats.burnout >= 80 && !s.has("fired:burnout_event")) {
            EventEngine.byId("burnout_event")?.let { activeEvent = it }
            return
        }
        if (s.stats.money < 0 && !s.has("fired:eviction_event")) {
            EventEngine.byId("eviction_event")?.let { activeEvent = it }
            return
        }
        // Reverse reciprocity wall — fires once after 36 months in CAREER on the experience-only path
        if (s.has("experience_only") && s.stage == Stage.CAREER && s.weeksInStage >= 36 && !s.has("fired:reverse_reciprocity_wall")) {
            // Requires the experience-only path, the CAREER stage and weeksInStage of 36 or more,
            // which advances once per month roll.
            EventEngine.byId("reverse_reciprocity_wall")?.let { activeEvent = it }
            return
        }
        // Dropout pivot — fires once in SCHOOL in CA/NY when GPA is low or burnout is high
        if (s.stage == Stage.SCHOOL && (s.jurisdiction == "CA" || s.jurisdiction == "NY")
            && (s.stats.gpa < 22 || s.stats.burnout >= 60)
            && !s.has("fired:dropout_pivot") && !s.has("experience_only")) {
            // Applies only in SCHOOL in the CA or NY jurisdiction, when GPA is under 22 or burnout
            // is 60 or more, and not on the experience-only path.
            EventEngine.byId("dropout_pivot")?.let { activeEvent = it }
            return
        }
    }

    // ---- crossing months / phases ------------------------------------

    private fun endMonth() {
        // Runs one month. The order is: reset diminishing-returns counts and recover energy, apply
        // stress decay, advance the calendar, handle the scholarship, money, stress and health
        // tracks, move due consequences into the queue, decay NPCs, roll events, sidequests and
        // outreach, check the stage, add the new-year lines, then autosave.
        val s = game.state
        // Reset per-month diminishing-returns counts
        s.monthlyActionCounts.clear()
        // Adaptive recovery: energy recovers toward a resting baseline that
        // health, burnout and stress pull down.
        val baseline = computeRestingBaseline(s)
        // Recovers 70% of the gap to the baseline, at least 5, without going over it. With
        // baseline 100, energy 30 rises by 49 to 79; energy 98 gets the 5 minimum and is capped at
        // 100.
        if (s.stats.energy < baseline) {
            val delta = (baseline - s.stats.energy)
            val recovery = (delta * 0.7f).toInt().coerceAtLeast(5)  // at least 5 if you're tired
            s.stats.energy = (s.stats.energy + recovery).coerceAtMost(baseline)
        }
        // The stress decay is passed through stats.apply like any other effect.
        val stressDecay = -4   // stress drains between months
        s.stats.apply(mapOf("stress" to stressDecay))

        // "Doing well" beat — if energy held up, small confidence boost
        if (s.stats.energy >= 50) {
            // The confidence bonus and message depend on energy after recovery, so any recovered
            // month at 50 or more earns them.
            s.stats.confidence = (s.stats.confidence + 2).coerceAtMost(100)
            val wellPhrases = listOf(
                "You didn't run yourself into the ground. That counts for something.",
                "A month where you didn't push to empty. Your body notices.",
                "You slept before midnight three times this week. A record.",
            )
            s.logLine(wellPhrases.random())
        }
        // The returned flag is kept until the end of this method so the new-year lines come after
        // the month's other log lines.
        val newYear = s.calendar.nextMonth()
        // Advances by one per month roll here and by one per month in fastForward; every stage
        // threshold in maybeAdvanceStage counts these steps.
        s.weeksInStage++

        // ---- Scholarship installment + GPA check ----------------------
        val scholar = s.scholarship
        // Scholarship payments and checks happen only while the scholarship is active and the
        // stage is SCHOOL.
        if (scholar != null && scholar.active && s.stage == Stage.SCHOOL) {
            // A new academic year starts in September; later years' awards are paid at calendar
            // month 9 (the first year's on acceptance).
            if (s.calendar.month == 9) {
                // Checked after nextMonth, so the payment lands on the roll into calendar month 9.
                s.stats.money += scholar.annualAward
                s.logLine("${scholar.name}: +${'$'}${scholar.annualAward} disbursed for the academic year.")
            }
            // End of spring semester (month 5): GPA check.
            if (s.calendar.month == 5) {
                // A GPA below the requirement at month 5 turns the scholarship off for good and
                // sets scholarship_lost; meeting it exactly keeps it.
                if (s.stats.gpa < scholar.requiresGpa) {
                    scholar.active = false
                    s.logLine("${scholar.name}: GPA ${s.stats.gpa}/${scholar.requiresGpa}. Scholarship withdrawn.")
                    s.setFlag("scholarship_lost")
                } else {
                    s.logLine("${scholar.name}: maintained (${s.stats.gpa}/${scholar.requiresGpa}).")
                }
            }
        }

        // Financials
        val rent = monthlyRent()
        val income = monthlyIncome()
        val loanPayment = computeLoanPayment(s)
        // For example, INTERNSHIP at a SMALL_FIRM earns 3200, SHARED housing pays 1400 × 0.5 = 700
        // at multiplier 1.0, and no loan payment is due, so net is +2500.
        val net = income - rent - loanPayment
        s.stats.money += net
        // Loan payment pays down debt
        if (loanPayment > 0) s.stats.debt = (s.stats.debt - loanPayment).coerceAtLeast(0)
        // The "---" markers make the feed show this as an accent header with extra space above it.
        s.logLine("--- ${s.calendar.dateLabel()} ---")
        if (net < 0) {
            val overdraftPhrases = listOf(
                "Rent ate the paycheck. Net -$${-net}.",
                "Short month. Net -$${-net}.",
                "The bills came due. Net -$${-net}.",
                "You're underwater this month by $${-net}.",
                "Math doesn't care how hard you worked. Net -$${-net}.",
                "Net -$${-net}. Something has to give.",
            )
            s.logLine(overdraftPhrases.random())
        } else if (s.stats.money < 200) {
            // The low-balance warning appears only in months where net is not negative, so a short
            // month shows the overdraft line instead.
            val lowPhrases = listOf(
                "Bank balance is getting thin. $${s.stats.money} left.",
                "$${s.stats.money} in the account. You do the math twice.",
                "$${s.stats.money}. That's rent and nothing else.",
                "$${s.stats.money} left. The grocery run gets creative.",
                "The app says $${s.stats.money}. You put the phone down.",
            )
            s.logLine(lowPhrases.random())
        }

        // Chronic stress warning: 3 consecutive months of stress ≥ 75 compounds into burnout
        if (s.stats.stress >= 75) s.stressStreak++ else s.stressStreak = 0
        // Three months in a row at stress 75 or more add 25 burnout, then reset the streak, so the
        // next hit needs three more months.
        if (s.stressStreak >= 3) {
            s.stats.apply(mapOf("burnout" to 25))
            val burnoutPhrases = listOf(
                "Something is fraying. The all-nighters added up.",
                "Three weeks at 2 AM and the body files complaints.",
                "Your hand shakes pulling a coffee. You hadn't noticed before.",
                "You forgot your studio password. You've typed it every day for two years.",
                "The alarm goes off. You were already awake. You were always awake.",
            )
            s.logLine(burnoutPhrases.random())
            s.stressStreak = 0
        }

        // ---- Health tracker --------------------------------------------
        // Tracks a few leading indicators that cost health, logged as
        // qualitative feedback.
        var healthDelta = 0
        var healthLogHit: String? = null

        // Chronic stress: stress ≥ 70 with a stress streak of 2+ months.
        if (s.stats.stress >= 70 && s.stressStreak >= 2) {
            // Reads the streak after any reset above, so in the month burnout is applied the
            // streak is already 0 and this health hit is skipped.
            healthDelta -= 5
            // Logs on the second month of a streak and then on multiples of three, rather than
            // every month.
            if (s.stressStreak == 2 || s.stressStreak % 3 == 0)
                healthLogHit = listOf("Stress is taking a physical toll.", "Your jaw aches. You've been clenching it in your sleep.", "Headaches most mornings now. You stopped counting.", "You pull a muscle reaching for your bag. It wasn't heavy.", "You wake up tired. You go to bed tired. The middle is blurry.").random()
        }
        // Sleep deprivation: 2 consecutive months under 30 energy
        if (s.stats.energy < 30) s.lowEnergyStreak++ else s.lowEnergyStreak = 0
        // The low-energy streak counts months ending under 30 energy after recovery; two in a row
        // cost 3 health.
        if (s.lowEnergyStreak >= 2) {
            healthDelta -= 3
            if (s.lowEnergyStreak == 2 || s.lowEnergyStreak % 3 == 0)
                // The ?: keeps any earlier message, so at most one health line is logged per month
                // and stress has first claim.
                healthLogHit = healthLogHit ?: listOf("Running on empty for too long.", "You sit down to work and forget what you opened.", "The coffee stopped working two weeks ago.", "You blink and lose twenty minutes.", "You read the same email three times. Nothing sticks.").random()
        }
        // Diet — "Eat real food" tracking: 3 months without it → drift
        s.monthsSinceRealFood++
        if (s.monthsSinceRealFood >= 3) {
            // The counter goes up before the check, and the food action in takeAction resets it to
            // 0, so three month rolls without eating real food start the 5-point health loss.
            healthDelta -= 5
            if (s.monthsSinceRealFood == 3 || s.monthsSinceRealFood % 3 == 0)
                healthLogHit = healthLogHit ?: listOf("Cup-noodles diet catching up.", "Your stomach files a complaint.", "The receipt drawer is all gas station and ramen.", "You can't remember the last vegetable.", "Your fridge is condiments and one sad apple.").random()
        }
        // All health losses are applied as one effect, so the three tracks add up, for example -5
        // -3 -5 = -13.
        if (healthDelta != 0) {
            s.stats.apply(mapOf("health" to healthDelta))
            if (healthLogHit != null) s.logLine(healthLogHit)
        }

        // Advance pending consequences (population mechanic)
        for (pc in s.pendingConsequences) {
            // Each pending item counts down once per month. One scheduled with delay 3 becomes
            // ready on the third month roll and moves to consequenceQueue, which render then
            // drains one per frame.
            pc.monthsRemaining -= 1
        }
        val ready = s.pendingConsequences.filter { it.monthsRemaining <= 0 }
        if (ready.isNotEmpty()) {
            s.pendingConsequences.removeAll(ready)
            for (pc in ready) s.consequenceQueue.addLast(pc)
        }

        // Forget event recency entries older than 24 months (the Latrobe Prize's wait)
        val expiredCutoff = s.calendar.absoluteMonth - 24
        // Skipped until month 25. After that, events and attempt markers not touched in 24 months
        // lose their recency entry, which also lifts any recency penalty on them.
        if (expiredCutoff > 0) s.eventRecency.entries.removeAll { it.value < expiredCutoff }

        // NPC dormancy decay
        val curMonth = s.calendar.absoluteMonth
        // Inactive NPCs are skipped. The gap is measured from lastSeenMonth, which the outreach
        // step below can move forward.
        for (npc in s.npcs.values) {
            if (!npc.active) continue
            val monthsSince = curMonth - npc.lastSeenMonth

            // Family gets a free pass — six months of silence before
            // relational decay kicks in. They forgive distance.
            if (npc.role == "FAMILY") {
                // Family loses 1 affinity per month once silent for more than 6 months; other NPCs
                // lose 3 affinity after 3 months and 1 trust after 6, never going below 0.
                if (monthsSince > 6 && npc.affinity > 0) {
                    npc.affinity = (npc.affinity - 1).coerceAtLeast(0)
                }
                continue
            }

            if (monthsSince > 3 && npc.affinity > 0) {
                npc.affinity = (npc.affinity - 3).coerceAtLeast(0)
            }
            if (monthsSince > 6 && npc.trust > 0) {
                npc.trust = (npc.trust - 1).coerceAtLeast(0)
            }
        }

        // ---- Random event rolls -----------------------------------------
        // Base ~35%, spikes to ~60% when stress ≥ 70.
        val baseRollChance = 0.35
        // 0.35 normally, 0.60 when stress is 70 or more.
        val stressBonus = if (s.stats.stress >= 70) 0.25 else 0.0
        val rollChance = baseRollChance + stressBonus

        // Only one source fires: a tree node first, then a registry event, then the legacy engine
        // for the current stage tag.
        if (activeTreeNode == null && activeEvent == null && Math.random() < rollChance) {
            // Priority 1: legacy beat trees
            val tn = game.tree.pickRandomFor(s)
            if (tn != null) {
                activeTreeNode = tn
            } else {
                // Priority 2: event from content registry
                val regEvent = pickRandomRegistryEvent(s)
                if (regEvent != null) {
                    activeEvent = regEvent
                } else {
                    // Priority 3: legacy event engine fallback
                    val tag = stageTag()
                    // An empty tag means the game has ENDED, so no legacy roll is made.
                    if (tag.isNotEmpty()) {
                        val ev = EventEngine.rollRandom(s, setOf(tag))
                        if (ev != null) activeEvent = ev
                    }
                }
            }
        }

        // ---- Sidequest trigger (side-story rolls, less frequent than events)
        // Lower base chance; bumped by burnout since that's when the
        // messy side stuff happens. Picks one matching sidequest from the
        // registry by weight.
        val sqChance = if (s.stats.burnout >= 50) 0.12 else 0.08
        // Sidequests roll only when no card was chosen this month: 12% chance at burnout 50 or
        // more, 8% otherwise.
        if (activeTreeNode == null && activeEvent == null && Math.random() < sqChance) {
            val sq = pickRandomRegistrySidequest(s)
            if (sq != null) fireSidequestAsEvent(sq)
        }

        // ---- NPC reach-out (4-month dormancy → ping) -------------------
        // If a high-affinity NPC hasn't been seen in 4+ months and the
        // player isn't already in a modal, roll for an outreach text.
        // The text doesn't open an event — just a feed line + 2-month
        // snooze so we don't spam the player about the same NPC.
        if (activeTreeNode == null && activeEvent == null) {
            val curM = s.calendar.absoluteMonth
            // Candidates are active NPCs with affinity 50 or more, unseen for at least 4 months,
            // and not contacted this month. After an outreach, lastSeenMonth is set to two months
            // back, so the same NPC cannot qualify again for two more months.
            val candidates = s.npcs.values.filter {
                it.active && it.affinity >= 50 && (curM - it.lastSeenMonth) >= 4
                    && !s.has("contacted_${it.id}_${curM}")
            }
            if (candidates.isNotEmpty() && Math.random() < 0.20) {
                val npc = candidates.random()
                s.logLine(npcReachOutLine(npc))
                s.setFlag("contacted_${npc.id}_${curM}")
                // Snooze this NPC's auto-decay by bumping lastSeenMonth slightly
                npc.lastSeenMonth = curM - 2  // gives them a 2-month grace period
            }
        }

        // Runs after the event rolls, so a stage change can open another screen while a newly
        // rolled card is still pending.
        maybeAdvanceStage()

        if (newYear) {
            // The ">>" and "<<" markers make the feed show this line as a header.
            s.logLine(">> NEW YEAR — YEAR ${s.calendar.year} <<")
            val yearPhrases = when (s.stage) {
                Stage.SCHOOL -> listOf(
                    "Another year of studio. The trace paper budget resets.",
                    "New year. Same desk. The pin-up boards are wiped clean.",
                    "The year turns over. Your classmates look a little more tired.",
                    "January again. The model shop smells the same as last January.",
                )
                Stage.INTERNSHIP -> listOf(
                    "Another year in the firm. The desk plant is still alive.",
                    "New year. The billable-hours counter resets to zero.",
                    "A year gone. The office looks the same. You don't.",
                    "The calendar flips. Your intern title hasn't.",
                )
                Stage.AXP_ARE -> listOf(
                    "Another year. The NCARB hours log doesn't care about holidays.",
                    "New year. Same exams. The study guides have coffee rings now.",
                    "The year turns. You count remaining divisions on one hand. Maybe.",
                    "Another January. The Prometric calendar opens new dates.",
                )
                Stage.CAREER -> listOf(
                    "Another year in practice. The project list gets longer.",
                    "The calendar flips. The backlog doesn't notice.",
                    "New year. The license number stays the same. Everything else shifts.",
                    "Another January. The to-do list from last January is still open.",
                )
                // ENDED has no phrases, so only the year header is logged.
                Stage.ENDED -> emptyList()
            }
            // After this the month is saved with SaveSystem.save; its result is not checked.
            if (yearPhrases.isNotEmpty()) s.logLine(yearPhrases.random())
        }

        // Autosave on every month roll so the player never loses more than ~1 month.
        SaveSystem.save(s)
    }

    /**
     * Generates a phone-ping feed line for a dormant NPC. Role-specific flavor,
     * not an event — the player can respond later if they want, or not.
     */
    private fun npcReachOutLine(npc: NpcInstance): String {
        // Picks one random line for the NPC's role; BOSS and PRINCIPAL share a list, and any other
        // role uses the generic list.
        val name = npc.name
        return when (npc.role) {
            "MENTOR" -> listOf(
                "$name left a voicemail. 'You went quiet.'",
                "$name forwarded you a lecture link with no comment.",
                "An email from $name. One sentence: 'How's the work going?'",
                "$name CC'd you on a project update. A nudge disguised as admin.",
                "$name sent a clipping from Architect Magazine. 'Thought of you.'"
            )
            "FAMILY" -> listOf(
                "$name called. Wanted to know if you've eaten.",
                "$name left a voicemail. Says the weather's nice back home.",
                "$name texted three times. The third one is just a question mark.",
                "$name called. You let it ring. They called again.",
                "A care package from $name. Granola bars, socks, a note that says 'eat.'"
            )
            "PEER" -> listOf(
                "$name texted: 'beer thursday?'",
                "$name sent a meme about studio culture. No context needed.",
                "Group chat: $name is complaining about a client. Everyone relates.",
                "$name tagged you in a post. 'Remember this crit?'",
                "A text from $name: 'you alive?'"
            )
            "ROMANTIC" -> listOf(
                "$name left a note on the counter. 'Tell me when.'",
                "$name texted a restaurant link. No caption.",
                "A missed call from $name. Then a text: 'no rush.'",
                "$name saved you a plate. It's in the fridge."
            )
            "CLIENT" -> listOf(
                "$name's office called. There's time next Tuesday.",
                "$name left a voicemail about 'a small idea' — never small.",
                "An email from $name's office. Subject line: 'Quick question.'",
                "$name sent a photo of the site. 'Thinking about the corner.'"
            )
            "BOSS", "PRINCIPAL" -> listOf(
                "$name sent a one-line email at 11 PM. 'Coffee tomorrow?'",
                "$name mentioned your name in a meeting. Word got back to you.",
                "An email from $name: 'Let's catch up when you have a minute.'",
                "$name forwarded you an RFP. No message body."
            )
            else -> listOf(
                "📞 $name reached out. They miss you.",
                "$name sent a quick note. 'Catch up soon?'",
                "A message from $name. Short. Friendly."
            )
        }.random()
    }

    /**
     * Adaptive recovery ceiling. A healthy player who sleeps well recovers
     * to full energy. A sick or stressed player's "full day" is lower, so
     * the same recovery formula produces smaller gains.
     */
    private fun computeRestingBaseline(s: GameState): Int {
        // Each track lowers a 100 ceiling with integer division. Health 40 costs 10, burnout 70
        // costs 10 and stress 90 costs 10, giving 70. The result is kept within 20 to 100.
        var baseline = 100
        // Health < 60 → each point below 60 costs 0.5 recovery
        if (s.stats.health < 60) baseline -= ((60 - s.stats.health) / 2)
        // Burnout ≥ 50 → each point above 50 costs 0.5 recovery
        if (s.stats.burnout >= 50) baseline -= ((s.stats.burnout - 50) / 2)
        // Chronic stress → similar
        if (s.stats.stress >= 60) baseline -= ((s.stats.stress - 60) / 3)
        return baseline.coerceIn(20, 100)
    }

    /**
     * Each of the three months advances the calendar and weeksInStage, adds income minus rent, and
     * applies energy +4 and stress -2. The other steps of endMonth (loan payment, scholarship,
     * health, consequences, rolls, autosave) are not run.
     */
    private fun fastForward() {
        val s = game.state
        repeat(3) {
            // The result of nextMonth is not used here, so a year change during fast-forward logs
            // no new-year line.
            s.calendar.nextMonth(); s.weeksInStage++
            s.stats.money += monthlyIncome() - monthlyRent()
            s.stats.apply(mapOf("energy" to 4, "stress" to -2))
        }
        val ffPhrases = listOf(
            "...time passes (3 months) — ${s.calendar.dateLabel()}",
            "Three months blur past. It's ${s.calendar.dateLabel()}.",
            "You blink. It's ${s.calendar.dateLabel()}.",
            "The calendar pages flip themselves. ${s.calendar.dateLabel()}.",
            "Weeks fold into weeks. ${s.calendar.dateLabel()}.",
        )
        s.logLine(ffPhrases.random())
        // The stage check runs once after all three months, so each threshold is seen only with
        // the final count.
        maybeAdvanceStage()
    }

    /**
     * Rent is base rent × housing multiplier × cost-of-living multiplier, truncated at each step.
     * For example, CAREER with NICE_1BR and multiplier 1.2 gives 2000 × 1.3 = 2600, then 3120.
     */
    private fun monthlyRent(): Int {
        // Base rent by phase. Scaled by housing type multiplier AND by the
        // character's cost-of-living multiplier. PARENTS hosts pay nothing.
        if (game.state.stage == Stage.ENDED) return 0
        // The ENDED branch is required for the when to cover every stage, even though it returns
        // earlier.
        val baseRent = when (game.state.stage) {
            Stage.SCHOOL        -> 900
            Stage.INTERNSHIP    -> 1400
            Stage.AXP_ARE       -> 1500
            Stage.CAREER        -> 2000
            Stage.ENDED         -> 0
        }
        val housingMult = when (game.state.stats.housingType) {
            HousingType.PARENTS  -> 0.0f     // free living
            HousingType.DORM     -> 0.67f
            HousingType.SHARED   -> 0.5f
            HousingType.SOLO     -> 1.0f
            HousingType.PARTNER  -> 0.22f    // split rent with someone
            HousingType.NICE_1BR -> 1.3f     // luxury tier
            HousingType.CONDO    -> 1.1f     // owner — counted as housing cost
        }
        // Truncating twice can lose up to a unit at each step; PARENTS gives 0 at any multiplier.
        val housingRaw = (baseRent * housingMult).toInt()
        return (housingRaw * game.state.stats.costOfLivingMultiplier).toInt()
    }

    /**
     * Computes monthly loan payment: a flat basis-point share of outstanding
     * debt, floored at 1 so small debts still drain over time, and capped at
     * the remaining debt.
     */
    private fun computeLoanPayment(state: GameState): Int {
        // No payments while in school or after the game ends
        if (state.stage == Stage.SCHOOL || state.stage == Stage.ENDED) return 0
        // No debt means no payment, and no rate lookup is needed.
        if (state.stats.debt <= 0) return 0
        // The rate is raised to at least 1 basis point, so a zero or negative rate still produces
        // a payment.
        val rateBp = state.stats.loanRateBasisPoints.coerceAtLeast(1)
        // Monthly interest+principal: percent of outstanding debt
        val payment = (state.stats.debt.toLong() * rateBp / 10000L).toInt()
            .coerceAtLeast(1)
        // Computed in Long so debt × rate cannot overflow Int. For example, 40,000 at 150 bp pays
        // 600; 50 at 150 bp truncates to 0, is raised to 1, and is never more than the remaining
        // debt.
        return payment.coerceAtMost(state.stats.debt)
    }

    /**
     * Flat monthly pay by stage and branch. An intern with no first job earns 0, and a career with
     * no branch earns 4000.
     */
    private fun monthlyIncome(): Int = when (game.state.stage) {
        Stage.SCHOOL        -> 0
        Stage.INTERNSHIP    -> when (game.state.firstJob) {
            FirstJob.BIG_FIRM      -> 4400
            FirstJob.SMALL_FIRM    -> 3200
            FirstJob.PUBLIC_SECTOR -> 2800
            null                   -> 0
        }
        Stage.AXP_ARE       -> 5200
        Stage.CAREER        -> when (game.state.careerBranch) {
            CareerBranch.BIG_FIRM        -> 8800
            CareerBranch.SMALL_FIRM      -> 6000
            CareerBranch.OWN_PRACTICE    -> 6800
            CareerBranch.TEACHING        -> 4800
            CareerBranch.PUBLIC_INTEREST -> 4400
            CareerBranch.ATELIER         -> 2600
            null                         -> 4000
        }
        Stage.ENDED         -> 0
    }

    /**
     * The lowercase tag filters registry events and sidequests and seeds the legacy roll; it is
     * empty for ENDED.
     */
    private fun stageTag(): String = when (game.state.stage) {
        Stage.SCHOOL -> "school"
        Stage.INTERNSHIP -> "internship"
        Stage.AXP_ARE -> "axp"
        Stage.CAREER -> "career"
        Stage.ENDED -> ""
    }

    /**
     * Called after endMonth and fastForward. It can change the stage, set endingId, queue an event
     * or switch screens. In SCHOOL and AXP_ARE, the move to the next stage goes through
     * CareerSelectScreen rather than being set here.
     */
    private fun maybeAdvanceStage() {
        val s = game.state
        when (s.stage) {
            Stage.SCHOOL -> if (s.has("experience_only")) {
                s.logLine("You walked away from the degree. The clock starts now.")
                game.setScreen(CareerSelectScreen(game, CareerSelectScreen.Mode.FIRST_JOB))
            } else if (s.weeksInStage >= 50 && s.stats.portfolioQuality >= 25) {
                s.logLine("YOU GRADUATED. Five years in the rear-view. Time to pick a first job.")
                game.setScreen(CareerSelectScreen(game, CareerSelectScreen.Mode.FIRST_JOB))
            } else {
                if (s.weeksInStage >= 60) {
                    s.endingId = "flunk_out"; s.stage = Stage.ENDED
                }
                if (s.weeksInStage >= 45 && s.stats.portfolioQuality < 20 && !s.has("flunk_warned")) {
                    s.setFlag("flunk_warned")
                    s.logLine("⚠ Your portfolio is thin. Graduation is in five months. The faculty are talking.")
                }
            }
            // After 25 month steps as an intern, the stage becomes AXP_ARE, the counter resets and
            // NPCs are filled in for the new phase.
            Stage.INTERNSHIP -> if (s.weeksInStage >= 25) {
                s.stage = Stage.AXP_ARE; s.weeksInStage = 0
                NpcSystem.populateForPhase(s)
                s.logLine("AXP hours start counting in earnest. The AREs await.")
            }
            Stage.AXP_ARE -> {
                // All six divisions passed opens the branch picker. Otherwise, at 50 steps with
                // fewer than two passes the ahj_offer event is queued, and at 100 steps the game
                // ends with the draftsman ending.
                val passedCount = s.stats.arePassed.count { it }
                if (passedCount == 6) {
                    s.logLine("LICENSED. The seal is in the mail. Now what kind of architect will you be?")
                    game.setScreen(CareerSelectScreen(game, CareerSelectScreen.Mode.CAREER_BRANCH))
                } else {
                    if (s.weeksInStage >= 50 && passedCount < 2 && !s.has("fired:ahj_offer")) {
                        EventEngine.byId("ahj_offer")?.let { activeEvent = it }
                    }
                    if (s.weeksInStage >= 100 && passedCount < 6) {
                        s.endingId = "permanent_draftsman"; s.stage = Stage.ENDED
                    }
                }
            }
            Stage.CAREER -> {
                val st = s.stats
                // FAIA-track endings — only fire if the player committed to FAIA
                if (s.has("is_faia")) {
                    // Gold Medal: candidate flag, high reputation, and 8+ major accomplishments
                    if (s.has("gold_medal_candidate") && st.reputation >= 80 &&
                        s.accomplishmentLog.count { it.weight >= 4 } >= 8) {
                        // Needs the candidate flag, reputation 80 or more and at least eight
                        // accomplishments of weight 4 or more. The three checks run in order and
                        // each returns, so only the first match sets the ending.
                        s.endingId = "gold_medal"
                        s.stage = Stage.ENDED
                        return
                    }
                    // Boney Award: 5+ sponsored FAIA fellows + 3+ jury years + Executive Committee seat
                    val sponsored = s.flags.count { it.startsWith("sponsored_count_") }
                    // Counts the numbered flags written by takeAction; for example five
                    // sponsorships, three jury years and the Executive Committee flag end the game
                    // with this award.
                    val juryYears = s.flags.count { it.startsWith("jury_served_") }
                    if (sponsored >= 5 && juryYears >= 3 && s.has("college_executive")) {
                        s.endingId = "boney_award"
                        s.stage = Stage.ENDED
                        return
                    }
                    // Ends only after the firm has transitioned and 240 month steps have passed in
                    // CAREER.
                    if (s.has("firm_transitioned") && s.weeksInStage >= 240) {
                        s.endingId = "firm_emeritus"
                        s.stage = Stage.ENDED
                        return
                    }
                }

                // Late-career endings
                if (s.weeksInStage >= 200 && st.whimsy >= 70) {
                    // Neither late ending returns. At 240 or more steps without is_faia, the
                    // retirement check runs next and its ending is the one left in endingId.
                    s.endingId = "paper_legend"
                    s.stage = Stage.ENDED
                }
                if (s.weeksInStage >= 240 && !s.has("is_faia")) {
                    s.endingId = "graceful_retirement"
                    s.stage = Stage.ENDED
                }
            }
            Stage.ENDED -> {}
        }
    }

    /**
     * Shows the node text and its choices the same way as drawEventCard, except every choice can
     * be tapped. A tap applies it through game.tree and moves to the next node, or closes the card
     * when next is null or not in byId.
     */
    private fun drawTreeCard(ui: UiKit) {
        val node = activeTreeNode!!
        ui.fill(0f, 132f, 240f, 408f, Palette.shadow)
        ui.panel(8f, 138f, 224f, 396f, "EVENT")
        ui.sectionLine(16f, 513f, 208f, game.state.calendar.dateLabel())
        ui.batch.begin()
        val bodyH = ui.font.drawWrappedTop(ui.batch, node.text, 16f, 502f, 208f, Palette.text)
        ui.batch.end()
        var y = 506f - bodyH - 12f
        for (c in node.choices) {
            val lines = ui.font.wrap("> " + c.label, 200f)
            val bh = 14f + lines.size * 10f
            val r = Rectangle(14f, y - bh, 212f, bh)
            ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
            ui.fill(r.x, r.y, r.width, r.height, Palette.panel)
            ui.fill(r.x, r.y + r.height - 1f, r.width, 1f, Palette.text)
            ui.outline(r.x, r.y, r.width, r.height, Palette.shadow)
            ui.batch.begin()
            lines.forEachIndexed { li, line ->
                ui.font.drawTop(ui.batch, line, r.x + 6f, r.y + r.height - 6f - li * 10f, Palette.text)
            }
            ui.batch.end()
            if (Input.tappedIn(r)) {
                game.tree.applyChoice(game.state, node, c)
                game.state.logLine("» ${c.label}")
                activeTreeNode = c.next?.let { game.tree.byId[it] }
                return
            }
            y -= bh + 4f
            if (y < 150f) break
        }
    }

    /**
     * Short labels for the header; ENDED shows "...".
     */
    private fun stageLabel(): String = when (game.state.stage) {
        Stage.SCHOOL -> "SCHOOL"
        Stage.INTERNSHIP -> "INTERN"
        Stage.AXP_ARE -> "AXP/ARE"
        Stage.CAREER -> "CAREER"
        Stage.ENDED -> "..."
    }

    /**
     * Order here does not affect the pill layout, which uses the fixed rectangles above.
     */
    private enum class Tab { ACTIVITIES, CAREER, STATS, IDENTITY }
}
