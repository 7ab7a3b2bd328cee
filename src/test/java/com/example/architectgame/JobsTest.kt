/*
 * Plays each job of the game from the title screen through the real screens on GameHarness, by
 * tapping world-space rectangles that match the layout the screens draw. The companion object
 * holds the positions of fixed controls. eventChoice, treeChoice, areOption, envelope and
 * careerCard rebuild the positions of list items by repeating the screens' wrapping and stacking
 * arithmetic, so a layout change in a screen needs the matching change here. startRunAs rerolls
 * until the wanted character comes up and starts the run; given an envelope index, it also opens
 * that acceptance letter to reach LifeScreen.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test per job in the brief, played from the title screen through the real screens. */
class JobsTest : GameHarness() {

    @Test
    fun launchShowsTitleWithLoadedValidContent() {
        assertTrue(screen is TitleScreen)
        assertEquals(7, ContentRegistry.allSchools().size)
        assertTrue(ContentValidator.validate().errors.isEmpty())
        assertTrue(game.tree.byId.isNotEmpty())
        val ys = mutableListOf<Float>()
        // Records the y of each vertex instead of drawing. SpriteBatch packs each vertex as five
        // floats with y second, hence the start at offset + 1 and the step of 5.
        val batch = object : SpriteBatch() {
            override fun draw(texture: Texture, v: FloatArray, offset: Int, count: Int) {
                for (i in offset + 1 until offset + count step 5) ys += v[i]
            }
        }
        game.ui.font.draw(batch, "H", 10f, 100f, Palette.text, 2)   // bottom-anchored, scale 2
        // The lowest vertex of the glyph lands at the y passed in, within 1.5 units.
        assertEquals(100f, ys.min(), 1.5f)
    }

    @Test
    fun rerollThenStartOpensLettersWithTheCharactersModifiers() {
        // The private character the title screen is showing.
        val first: Character = field(screen!!, "current")
        tap(REROLL)
        val character: Character = field(screen!!, "current")
        assertNotEquals(first.id, character.id)
        state.npcs["peer_miles"] = NpcInstance("peer_miles", affinity = 99)       // left by a last run
        state.scholarship = ActiveScholarship("Old award", 5_000, 30, "", true)
        tap(START)
        assertTrue(screen is AcceptanceLettersScreen)
        assertEquals(character, state.character)
        // Stats start from 10 design and 50 voice plus the character's starting bonus, taken as
        // zero when the map has no entry.
        assertEquals(10 + (character.starting["design"] ?: 0), state.stats.design)
        assertEquals(50 + (character.starting["voice"] ?: 0), state.stats.voice)
        assertTrue(state.npcs.isEmpty())
        assertNull(state.scholarship)
    }

    @Test
    fun continueLoadsTheSaveAndABrokenSaveIsDeleted() {
        // A run has to reach LifeScreen first, so that CONTINUE has a save holding this line to
        // load.
        startRunAs("imani", envelope = 0)
        state.logLine("saved line")
        SaveSystem.save(state)
        game.screen = TitleScreen(game)
        frame()
        tap(CONTINUE)
        assertTrue(screen is LifeScreen)
        assertEquals("saved line", state.log.last())

        game.screen = TitleScreen(game)
        // A corrupt main save with no backup to fall back on, so CONTINUE stays on the title and
        // the save is removed.
        Gdx.files.local("save.json").writeString("{ not json", false)
        Gdx.files.local("save.backup.json").delete()
        frame()
        tap(CONTINUE)
        assertTrue(screen is TitleScreen)
        assertFalse(SaveSystem.exists())
    }

    @Test
    fun envelopesShowStatusAndOpeningOneStartsSchool() {
        startRunAs("imani")
        tap(envelope(3))                       // Cambridge: locked
        // -1 means no card is selected; tapping a locked school does not select it.
        assertEquals(-1, field<Int>(screen!!, "selectedIndex"))
        tap(envelope(2))                       // Heritage, with a scholarship
        assertEquals(2, field<Int>(screen!!, "selectedIndex"))
        // In this screen BACK clears the selection and does not leave the screen.
        tap(BACK_FOOTER)
        assertEquals(-1, field<Int>(screen!!, "selectedIndex"))
        tap(envelope(2))
        tap(OPEN_ENVELOPE)
        assertTrue(screen is LifeScreen)
        assertEquals(SchoolType.HBCU_BARCH, state.schoolType)
        assertEquals("DC", state.jurisdiction)
        assertEquals(1.1f, state.stats.costOfLivingMultiplier)
        assertTrue(state.has("advisor_osei"))
        assertEquals(18_000, state.scholarship!!.annualAward)
        assertTrue(state.npcs.getValue("peer_miles").isClassmate)
        assertTrue("prof_osei" in state.npcs)
    }

    @Test
    fun actingSpendsEnergyAppliesEffectsWithDiminishingReturnsAndLogsFlavour() {
        startRunAs("amara", envelope = 0)
        val design = state.stats.design
        tapAction("Lecture + theory reading")
        assertEquals(88, state.stats.energy)
        assertEquals(design + 2, state.stats.design)
        // The bullet line is second to last because a flavour line follows it.
        assertEquals("\u2022 Lecture + theory reading", state.log[state.log.size - 2])
        tapAction("Lecture + theory reading")
        // The second take in the month gives 2 × 0.6 = 1.2, which counts as 1, so the gain over
        // both takes is 3.
        assertEquals(design + 3, state.stats.design)   // 2 * 0.6
        assertTrue(state.log.last().contains("returns feel thinner"))
    }

    @Test
    fun endMonthAdvancesTheCalendarPaysRentAndAutosaves() {
        startRunAs("imani", envelope = 0)
        val money = state.stats.money
        tap(END_MONTH)
        assertEquals(10, state.calendar.month)
        assertEquals(1, state.weeksInStage)
        // Rent is 900 scaled by 0.67 and then by 1.2, truncated to Int after each step: 900 × 0.67
        // = 603, then 603 × 1.2 = 723.6, which becomes 723.
        assertEquals(money - (900 * 0.67f).toInt().let { (it * 1.2f).toInt() }, state.stats.money)
        assertTrue(state.log.contains("--- OCT YEAR 1 ---"))
        assertTrue(SaveSystem.exists())
    }

    @Test
    fun fastForwardSkipsThreeMonths() {
        startRunAs("imani", envelope = 0)
        tap(FF)
        // Three months on from September is December, and each month adds one to weeksInStage.
        assertEquals(12, state.calendar.month)
        assertEquals(3, state.weeksInStage)
    }

    @Test
    fun critEventAsksForMaterialThenGatedChoicesApply() {
        startRunAs("kai", envelope = 0)
        state.stats.voice = 0
        state.stats.confidence = 0
        tapAction("Studio: pin-up")
        // !! fails the test here if the pin-up raised no event.
        val ev = activeEvent()!!
        assertTrue("crit" in ev.tags)
        val money = state.stats.money
        tap(Rectangle(16f, 374f, 208f, 36f))          // cardboard + glue
        assertEquals(money - 20, state.stats.money)
        assertTrue(state.has("tier_cheap"))
        val gated = ev.choices.indexOfFirst { it.requires != null }
        tap(eventChoice(ev, gated))
        assertNotNull(activeEvent())                   // locked choice does nothing
        val open = ev.choices.indexOfFirst { it.requires == null }
        // The expected stress is worked out on a scratch Stats that starts from the current stress
        // and applies the same choice deltas, so whatever limits Stats.apply enforces hold in
        // both.
        val expected = Stats().apply { stress = state.stats.stress; apply(ev.choices[open].deltas) }.stress
        tap(eventChoice(ev, open))
        assertNull(activeEvent())
        assertTrue(state.has("fired:${ev.id}"))
        assertEquals(expected, state.stats.stress)
    }

    @Test
    fun burnoutRaisesTheAutoEventWhoseEndingChoiceEndsTheRun() {
        startRunAs("imani", envelope = 0)
        // A burnout of 85 is enough for the next frame to raise burnout_event without any tap.
        state.stats.burnout = 85
        frame()
        val ev = activeEvent()!!
        assertEquals("burnout_event", ev.id)
        tap(eventChoice(ev, 0))
        // A further frame lets the screen switch to EndingScreen once the choice has ended the
        // run.
        frame()
        assertTrue(screen is EndingScreen)
        assertEquals("burnout", state.endingId)
    }

    @Test
    fun treeCardAppliesImpactsAndFollowsNext() {
        startRunAs("imani", envelope = 0)
        // These three nodes are marked fired so that the roll passes over them and reaches
        // edu_first_crit.
        listOf("edu_side_job", "edu_study_abroad", "pool_family_call").forEach { state.setFlag("fired:$it") }
        state.stats.stress = 80                        // raises the monthly roll chance
        state.stats.money = 100_000
        var node: TreeNode? = null
        // Up to 60 turns. Each turn either answers an open event with its first choice that has no
        // requirement and no ending, or ends the month. weeksInStage is then put back to 1, so the
        // stage's month count never climbs toward its end.
        repeat(60) {
            node = field(screen!!, "activeTreeNode")
            if (node != null) return@repeat
            activeEvent()?.let { tap(eventChoice(it, it.choices.indexOfFirst { c -> c.requires == null && c.triggerEnding == null })) }
                ?: tap(END_MONTH)
            state.weeksInStage = 1
        }
        assertEquals("edu_first_crit", node!!.id)
        val comm = state.stats.communication
        tap(treeChoice(node!!, 0))
        assertEquals(comm + 3, state.stats.communication)
        assertTrue(state.has("fired:edu_first_crit"))
        // Choice 0 leads straight to its next node, which opens without another month passing.
        assertEquals("edu_crit_followup", field<TreeNode?>(screen!!, "activeTreeNode")!!.id)
    }

    @Test
    fun sidequestLaterBeatFiresWhenItComesDue() {
        startRunAs("imani", envelope = 0)
        val sq = ContentRegistry.sidequest("sq_community_garden")!!
        // Calls the private method directly, so the sidequest starts without waiting for a roll.
        screen!!.javaClass.getDeclaredMethod("fireSidequestAsEvent", Sidequest::class.java)
            .apply { isAccessible = true }.invoke(screen, sq)
        val first = activeEvent()!!
        assertEquals(sq.beats[0].text, first.body)
        tap(eventChoice(first, 0))
        assertTrue(state.has("garden_shed_yes"))
        // The first beat's choice queues the beat at index 1 as a pending consequence, keyed by
        // the sidequest id and that index.
        assertEquals("sq:sq_community_garden:1", state.pendingConsequences.single().eventId)
        state.stats.money = 100_000
        // Returns from the test as soon as the second beat's text shows; twelve turns without it
        // fall through to the failure below.
        repeat(12) {
            val ev = activeEvent()
            if (ev?.body == sq.beats[1].text) return
            if (ev != null) tap(eventChoice(ev, ev.choices.indexOfFirst { it.requires == null && it.triggerEnding == null }))
            else if (field<TreeNode?>(screen!!, "activeTreeNode") != null) tap(treeChoice(field(screen!!, "activeTreeNode"), 0))
            else tap(END_MONTH)
        }
        throw AssertionError("second beat never fired")
    }

    @Test
    fun overlaysOpenAndFullDetailsOpensStats() {
        startRunAs("imani", envelope = 0)
        tap(TAB_CAREER)
        assertEquals("CAREER", field<Any?>(screen!!, "openTab").toString())
        tap(TAB_ID)
        assertEquals("IDENTITY", field<Any?>(screen!!, "openTab").toString())
        tap(TAB_STATS)
        // In the stats overlay, a tap on this row opens StatsScreen.
        tap(Rectangle(16f, 144f, 208f, 18f))
        assertTrue(screen is StatsScreen)
    }

    @Test
    fun menuBacksUpExportsDeletesTogglesCrtAndReloads() {
        startRunAs("imani", envelope = 0)
        tap(MENU)
        // Menu rows sit 24 units apart: save at 400, export at 376, delete at 352.
        tap(Rectangle(16f, 400f, 208f, 18f))
        assertEquals("Saved.", field(screen!!, "settingsStatus"))
        assertTrue(SaveSystem.exists())
        val exports = Gdx.files.external("Download")
        // Files already in Download are noted, so only the new export gets deleted afterwards.
        val before = exports.list().map { it.name() }.toSet()
        tap(Rectangle(16f, 376f, 208f, 18f))
        assertEquals("Exported.", field(screen!!, "settingsStatus"))
        exports.list().filter { it.name() !in before }.forEach { it.delete() }
        val delete = Rectangle(16f, 352f, 208f, 18f)
        // The first tap leaves the save in place and the second deletes it; a third, with nothing
        // left, only reports that.
        tap(delete)
        assertTrue(SaveSystem.exists())
        tap(delete)
        assertFalse(SaveSystem.exists())
        tap(delete)
        assertEquals("No local save to delete.", field(screen!!, "settingsStatus"))
        glCalls.clear()
        game.resize(300, 600)                          // while the CRT is off
        // With the CRT off, a resize still uploads a texture at the new size; arguments 3 and 4 of
        // glTexImage2D are its width and height.
        assertTrue(glCalls.any { it.first == "glTexImage2D" && it.second[3] == 300 && it.second[4] == 600 })
        game.resize(240, 540)
        tap(Rectangle(16f, 326f, 100f, 18f))
        assertTrue(game.crt.enabled)
        glCalls.clear()
        frame()
        // With the CRT on, a frame binds a framebuffer other than 0 (the proxy's ids start at 1)
        // and sets a two-float uniform to the 240 x 540 size.
        assertTrue(glCalls.any { it.first == "glBindFramebuffer" && it.second[1] != 0 })
        assertTrue(glCalls.any { it.first == "glUniform2f" && it.second[1] == 240f && it.second[2] == 540f })
        tap(Rectangle(124f, 326f, 100f, 18f))
        // The reload count is the same 25 items that RulesTest expects ContentRegistry to hold.
        assertEquals("Reloaded 25 items.", field(screen!!, "settingsStatus"))
    }

    @Test
    fun graduationOpensFirstJobSelect() {
        startRunAs("imani", envelope = 0)
        // END MONTH brings the count to 50, and with a portfolio of 30 this leads to the first-job
        // select.
        state.weeksInStage = 49
        state.stats.portfolioQuality = 30
        tap(END_MONTH)
        assertTrue(screen is CareerSelectScreen)
        assertEquals(CareerSelectScreen.Mode.FIRST_JOB, field(screen!!, "mode"))
    }

    @Test
    fun careerSelectShowsDetailAndAcceptSetsTheFirstJob() {
        startRunAs("imani", envelope = 0)
        game.screen = CareerSelectScreen(game, CareerSelectScreen.Mode.FIRST_JOB)
        frame()
        tap(careerCard(1))
        assertEquals(1, field<Int>(screen!!, "selectedIndex"))
        tap(BACK_FOOTER)
        tap(careerCard(1))
        tap(ACCEPT)
        assertTrue(screen is LifeScreen)
        // The card at list index 1 is the small firm, which moves the run into INTERNSHIP with its
        // boss NPC.
        assertEquals(FirstJob.SMALL_FIRM, state.firstJob)
        assertEquals(Stage.INTERNSHIP, state.stage)
        assertTrue("boss_harriet" in state.npcs)
    }

    @Test
    fun areExamAsksThreeQuestionsAndRecordsTheSitting() {
        startRunAs("imani", envelope = 0)
        // The AXP_ARE stage and the ncarb_open flag make the "Sit ARE: PcM" action available to
        // tap.
        state.stage = Stage.AXP_ARE
        state.setFlag("ncarb_open")
        tapAction("Sit ARE: PcM")
        assertTrue(screen is AreExamScreen)
        repeat(3) {
            frame()
            // The test reads the question the screen is on, so it follows whichever questions the
            // screen chose.
            val q = field<List<AreQuestion>>(screen!!, "questions")[field(screen!!, "index")]
            // Any answer moves to the EXPLAIN phase; the test picks the first option as displayed.
            tap(areOption(q, 0))
            assertEquals(AreExamScreen.Phase.EXPLAIN, field(screen!!, "phase"))
            tap(NEXT_OR_BACK)
        }
        // After the third question, one frame records the attempt before the result is dismissed.
        frame()
        assertEquals(1, state.stats.areAttempts[AreDivision.PCM.ordinal])
        assertTrue(state.log.last().contains("PcM"))
        tap(NEXT_OR_BACK)
        assertTrue(screen is LifeScreen)
    }

    @Test
    fun faiaApplicationPicksObjectAndLettersThenSubmits() {
        startRunAs("imani", envelope = 0)
        fellowshipReady()
        tapAction("FAIA Application")
        assertTrue(screen is FaiaApplicationScreen)
        tap(Rectangle(12f, 380f, 216f, 78f))           // Object 1: Design
        assertEquals(FaiaObject.DESIGN, state.faia!!.obj)
        tap(FOOTER_NEXT)
        frame()
        // The Leon client letter is already in place on reaching the letters step, so four more
        // taps bring the count to five.
        assertTrue("client_leon" in state.faia!!.letters)
        val writers = state.npcs.values.sortedByDescending { it.affinity }
        // Rows run down from y 446 in 28-unit steps, each 26 high, ordered by descending affinity
        // as the test expects the screen to list the writers.
        writers.withIndex().filter { it.value.id != "client_leon" }.take(4)
            .forEach { tap(Rectangle(12f, 446f - it.index * 28f - 26f, 216f, 26f)) }
        assertEquals(5, state.faia!!.letters.size)
        repeat(15) { state.npcs["writer_$it"] = NpcInstance("writer_$it", affinity = 40) }
        frame()
        drag(120f, 200f, 8f)                           // row 15 now reaches under REVIEW
        // A tap at a single point where REVIEW sits, since the list now extends under it.
        tap(155f, 40f)
        assertEquals(FaiaApplicationScreen.Step.REVIEW, field(screen!!, "step"))
        frame()
        tap(FOOTER_NEXT)                               // SUBMIT ($450)
        assertTrue(screen is LifeScreen)
        // 1000 less the 450 fee.
        assertEquals(550, state.stats.money)
        // Either outcome passes, so the test does not rely on how the review decides.
        assertTrue(state.has("is_faia") || state.faia!!.pastDenials == 1)
    }

    @Test
    fun statsScreenTabsScrollAndGoBack() {
        startRunAs("imani", envelope = 0)
        // Twelve entries give the LOG tab enough lines to scroll.
        repeat(12) { state.addAccomplishment(AccCategory.TEACHING, "Studio taught", 2, listOf("teaching")) }
        game.screen = StatsScreen(game)
        frame()
        tap(Rectangle(66f, 470f, 54f, 26f))
        assertEquals(StatsScreen.Tab.NPCS, field(screen!!, "activeTab"))
        tap(Rectangle(182f, 470f, 50f, 26f))
        assertEquals(StatsScreen.Tab.LOG, field(screen!!, "activeTab"))
        drag(120f, 200f, 80f)
        // An 80-unit upward drag is stored as 80 of scroll for the LOG tab alone.
        assertEquals(80f, field<Map<Any, Float>>(screen!!, "scrollByTab")[StatsScreen.Tab.LOG])
        tap(BACK_FOOTER)
        assertTrue(screen is LifeScreen)
    }

    @Test
    fun endingScreenReturnsToTitle() {
        startRunAs("imani", envelope = 0)
        // The ENDED stage and an ending id are enough for the next frame to switch to
        // EndingScreen.
        state.stage = Stage.ENDED
        state.endingId = "paper_legend"
        frame()
        assertTrue(screen is EndingScreen)
        tap(Rectangle(40f, 24f, 160f, 40f))
        assertTrue(screen is TitleScreen)
    }

    @Test
    fun pauseAutosavesAndExportImportsBack() {
        startRunAs("imani", envelope = 0)
        game.pause()
        assertTrue(SaveSystem.exists())
        // export returns a path relative to external storage, while importFrom takes the absolute
        // path of the same file.
        val path = SaveSystem.export(state, "test")!!
        val back = SaveSystem.importFrom(Gdx.files.external(path).file().absolutePath)!!
        Gdx.files.external(path).delete()
        assertEquals(state.character, back.character)
        assertEquals(state.log, back.log)
    }

    // ---- playing helpers ----

    private fun startRunAs(id: String, envelope: Int? = null) {
        // At most 200 rerolls; if the id never comes up, the run starts as whichever character is
        // showing.
        repeat(200) { if (field<Character>(screen!!, "current").id != id) tap(REROLL) }
        tap(START)
        if (envelope != null) {
            tap(envelope(envelope))
            tap(OPEN_ENVELOPE)
        }
    }

    /** A CAREER run that FaiaSystem finds eligible, with a credible Design case and five writers. */
    private fun fellowshipReady() {
        state.stage = Stage.CAREER
        state.weeksInStage = 120
        state.setFlag("aia_member")
        state.stats.money = 1000
        // Fills in the NPCs of the current stage so there are letter writers, then raises every
        // affinity to 60.
        NpcSystem.populateForPhase(state)
        state.npcs.values.forEach { it.affinity = 60 }
        repeat(3) { state.addAccomplishment(AccCategory.BUILT_WORK, "Built work", 4, listOf("civic")) }
    }

    private fun activeEvent(): GameEvent? = field(screen!!, "activeEvent")

    private fun tapAction(label: String) {
        // Taps the activities tab only when it is not already open.
        if (field<Any?>(screen!!, "openTab")?.toString() != "ACTIVITIES") tap(TAB_ACT)
        val acts = actionsFor(state)
        // Walks the actions in the order LifeScreen lays them out: from y 500 down, an 18-unit
        // header per category and then 36 units per action. The loop stops with top at the upper
        // edge of the wanted row; for the second action of the first category that is 500 - 18 -
        // 36 = 446.
        var top = 500f
        loop@ for ((_, group) in acts.groupBy { it.category }) {
            top -= 18f
            for (a in group) {
                if (a.label == label) break@loop
                top -= 36f
            }
        }
        val scroll = field<Float>(screen!!, "activitiesScroll")
        // need is how far the row's bottom edge (top - 34) lies below y 170 after the current
        // scroll. For example, top 150 with no scroll gives 170 - 116 = 54. The list is dragged up
        // that far, and the tap then lands at the row's centre shifted by the new scroll.
        val need = 170f - (top - 34f) - scroll
        if (need > 0f) drag(120f, 300f, need)
        tap(120f, top - 17f + field<Float>(screen!!, "activitiesScroll"))
    }

    private fun eventChoice(ev: GameEvent, index: Int): Rectangle {
        val font = game.ui.font
        // Follows the card's layout: the body is wrapped to 208 units down from y 506, then a
        // 12-unit gap. Each choice is 14 units plus 10 per wrapped line, with 4 units between
        // choices. The '> ' or 'x ' prefix depends on whether the choice's requirement passes, and
        // it changes the wrapping.
        var y = 506f - font.wrap(ev.body, 208f).size * font.lineHeight() - 12f
        for ((i, c) in ev.choices.withIndex()) {
            val canPick = c.requires?.invoke(state.stats) ?: true
            // A choice that wraps to two lines is 14 + 20 = 34 units high.
            val bh = 14f + font.wrap((if (canPick) "> " else "x ") + c.text, 200f).size * 10f
            if (i == index) return Rectangle(14f, y - bh, 212f, bh)
            y -= bh + 4f
        }
        throw IllegalArgumentException("no choice $index")
    }

    /**
     * Tree choices always carry the '> ' prefix, since they have no requirement to fail.
     */
    private fun treeChoice(node: TreeNode, index: Int): Rectangle {
        val font = game.ui.font
        var y = 506f - font.wrap(node.text, 208f).size * font.lineHeight() - 12f
        for ((i, c) in node.choices.withIndex()) {
            val bh = 14f + font.wrap("> " + c.label, 200f).size * 10f
            if (i == index) return Rectangle(14f, y - bh, 212f, bh)
            y -= bh + 4f
        }
        throw IllegalArgumentException("no choice $index")
    }

    /**
     * Options follow the screen's optionOrder, lettered A, B, C by display position. The stack
     * starts 478 down, past the prompt and a 10-unit gap, and each option is 12 units plus 10 per
     * wrapped line.
     */
    private fun areOption(q: AreQuestion, displayPos: Int): Rectangle {
        val font = game.ui.font
        val order = field<List<Int>>(screen!!, "optionOrder")
        var y = 478f - font.wrap(q.prompt, 208f).size * font.lineHeight() - 10f
        for ((pos, idx) in order.withIndex()) {
            val h = font.wrap("${'A' + pos}. ${q.options[idx]}", 200f).size * 10f + 12f
            if (pos == displayPos) return Rectangle(14f, y - h, 212f, h)
            y -= 4f + h
        }
        throw IllegalArgumentException("no option $displayPos")
    }

    /**
     * Envelopes stack down from y 470 in 64-unit steps, each 60 high: envelope(0) spans 410 to 470
     * and envelope(2) spans 282 to 342.
     */
    private fun envelope(i: Int) = Rectangle(12f, 470f - i * 64f - 60f, 216f, 60f)
    /**
     * Career cards step by 52, each 48 high: careerCard(1) spans 370 to 418.
     */
    private fun careerCard(i: Int) = Rectangle(12f, 470f - i * 52f - 48f, 216f, 48f)

    /**
     * Fixed controls in world units, each given as its lower-left x and y, then width and height.
     * ACCEPT and FOOTER_NEXT are the same rect as OPEN_ENVELOPE, the wide right-hand footer
     * button.
     */
    companion object {
        val START = Rectangle(18f, 28f, 100f, 44f)
        val REROLL = Rectangle(124f, 28f, 100f, 32f)
        val CONTINUE = Rectangle(18f, 70f, 204f, 38f)
        val BACK_FOOTER = Rectangle(8f, 12f, 60f, 32f)
        val OPEN_ENVELOPE = Rectangle(78f, 12f, 154f, 32f)
        val ACCEPT = OPEN_ENVELOPE
        val FOOTER_NEXT = OPEN_ENVELOPE
        val END_MONTH = Rectangle(8f, 44f, 152f, 38f)
        val FF = Rectangle(164f, 44f, 68f, 38f)
        val MENU = Rectangle(192f, 506f, 42f, 14f)
        val TAB_ACT = Rectangle(6f, 92f, 54f, 32f)
        val TAB_CAREER = Rectangle(64f, 92f, 54f, 32f)
        val TAB_STATS = Rectangle(122f, 92f, 54f, 32f)
        val TAB_ID = Rectangle(180f, 92f, 54f, 32f)
        val NEXT_OR_BACK = Rectangle(40f, 60f, 160f, 36f)
    }
}
