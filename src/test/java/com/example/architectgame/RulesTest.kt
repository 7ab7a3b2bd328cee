/*
 * Checks the game rules the jobs rest on by driving LifeScreen and the systems behind it more
 * directly than JobsTest does. lifeAs starts a fresh run as a named character through the game,
 * lets a test set any state, and puts a new LifeScreen in place. endMonth clears any open card by
 * reflection before pressing END MONTH, and takeAction calls the screen's private takeAction with
 * the action that actionsFor lists under the label. Most assertions check numbers that follow from
 * the test's own setup, traced beside them.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the jobs rest on, where a fault would hide. */
class RulesTest : GameHarness() {

    /**
     * Each call replaces the run, so a single test can call it again to check a separate case from
     * a fresh start.
     */
    private fun lifeAs(id: String = "amara", setup: GameState.() -> Unit = {}): LifeScreen {
        game.startNewRun(Content.characters.first { it.id == id })
        state.setup()
        val life = LifeScreen(game)
        game.screen = life
        return life
    }

    /** Taps END MONTH; a card still open from the month before is set aside first. */
    private fun endMonth() {
        closeCards()
        tap(Rectangle(8f, 44f, 152f, 38f))
    }

    private fun closeCards() {
        if (screen !is LifeScreen) return
        // Drops the open event and tree node without answering them, so none of their choices
        // apply.
        setField(screen!!, "activeEvent", null)
        setField(screen!!, "activeTreeNode", null)
    }
    private fun activeEvent(): GameEvent? = field(screen!!, "activeEvent")
    private fun takeAction(label: String) {
        val life = screen!!
        // first throws if no action in the current state carries the label.
        life.javaClass.getDeclaredMethod("takeAction", GameAction::class.java).apply { isAccessible = true }
            .invoke(life, actionsFor(state).first { it.label == label })
    }

    @Test
    fun diminishingReturnsScaleSkillsButNotMoneyOrStress() {
        lifeAs { stats.energy = 100 }
        val design = state.stats.design
        val stress = state.stats.stress
        repeat(4) {
            state.stats.energy = 100
            takeAction("Studio: charrette week")              // design 4, stress 12 each time
        }
        // Skill gains shrink with each take in the month, to nothing by the fourth (4, 2, 1, 0);
        // stress is added in full each time, 4 × 12 = 48.
        assertEquals(design + 4 + 2 + 1 + 0, state.stats.design)
        assertEquals(stress + 48, state.stats.stress)
        state.stats.energy = 100
        val money = state.stats.money
        repeat(2) { takeAction("Eat real food") }             // money -25 is not scaled
        assertEquals(money - 50, state.stats.money)
        // Eating real food puts the months-since counter back to 0.
        assertEquals(0, state.monthsSinceRealFood)
    }

    @Test
    fun specialActionsSetTheirRecordsAndFlags() {
        lifeAs { stage = Stage.AXP_ARE }
        takeAction("Open NCARB Record")
        assertTrue(state.has("ncarb_open"))
        state.stage = Stage.CAREER
        state.weeksInStage = 60
        state.stats.communication = 50
        repeat(2) { state.addAccomplishment(AccCategory.PUBLICATION, "Article", 2, listOf("publication")) }
        state.stats.energy = 100
        takeAction("Join AIA")
        assertTrue(state.has("aia_member"))
        // Joining AIA leaves a FAIA state that records the month of joining.
        assertEquals(state.calendar.absoluteMonth, state.faia!!.aiaMemberSinceMonth)
        state.stats.energy = 100
        takeAction("Begin Book")
        // Fifteen sessions finish the book: the in-progress flag gives way to book_complete, and a
        // BOOK accomplishment is logged.
        repeat(15) { state.stats.energy = 100; takeAction("Work on Book") }
        assertTrue(state.has("book_complete"))
        assertFalse(state.has("book_in_progress"))
        assertEquals(AccCategory.BOOK, state.accomplishmentLog.last().category)

        state.setFlag("is_faia")
        state.weeksInStage = 144
        for (label in listOf("Sponsor a candidate", "Serve on FAIA Jury", "Run for Regional Rep") +
            List(6) { "Plan firm succession" }) {
            state.stats.energy = 100
            takeAction(label)
        }
        // The last three accomplishments are the sponsor, jury and rep ones, so none of the six
        // succession takes logs one.
        assertTrue(listOf("sponsored_count_1", "jury_served_1", "college_regional_rep", "firm_transitioned").all(state::has))
        assertEquals(listOf(AccCategory.MENTORSHIP, AccCategory.AIA_SERVICE, AccCategory.AIA_SERVICE),
            state.accomplishmentLog.takeLast(3).map { it.category })

        state.stage = Stage.AXP_ARE
        state.jurisdiction = "CA"
        state.stats.arePassed.fill(true)
        // With every division marked passed and CA as the jurisdiction, the CSE sitting either
        // passes or is recorded as this month's attempt; both outcomes are accepted.
        takeAction("Sit ARE: CSE")
        assertTrue(state.has("cse_passed") || state.eventRecency["are_attempt:CSE"] == state.calendar.absoluteMonth)
    }

    @Test
    fun monthFinancesPayScholarshipCheckGpaAndServiceLoans() {
        lifeAs {
            calendar.month = 8
            scholarship = ActiveScholarship("Merit", 12_000, 33, "", true)
        }
        val money = state.stats.money
        endMonth()                                            // into September: the award
        assertEquals(money + 12_000 - 603, state.stats.money) // dorm rent 900 * 0.67
        state.calendar.month = 4
        state.stats.gpa = 30
        // With the month set to April, the next END MONTH is the May check, and a GPA of 30 loses
        // the award.
        endMonth()                                            // into May: the GPA check
        assertFalse(state.scholarship!!.active)
        assertTrue(state.has("scholarship_lost"))

        lifeAs {
            stage = Stage.INTERNSHIP
            firstJob = FirstJob.BIG_FIRM
            stats.debt = 10_000
        }
        val before = state.stats.money
        endMonth()
        // 4400 pay - 938 rent (1400 * 0.67) - 40 loan (0.4 % of the debt)
        assertEquals(before + 4400 - 938 - 40, state.stats.money)
        // The 40 paid also comes off the debt: 10,000 - 40 = 9,960.
        assertEquals(9_960, state.stats.debt)
    }

    @Test
    fun stagesAdvanceAndEndingsEndTheRun() {
        // Each case starts a fresh run, so nothing carries over from the one before. Where a count
        // is set, it is one month short of its limit and END MONTH reaches it (59 becomes 60 for
        // flunk_out).
        fun endsWith(ending: String, setup: GameState.() -> Unit) {
            lifeAs(setup = setup)
            endMonth()
            assertEquals(ending, state.endingId)
            // Any open card is cleared, and the next frame moves the screen to EndingScreen.
            closeCards()
            frame()
            assertTrue(screen is EndingScreen)
        }
        endsWith("flunk_out") { weeksInStage = 59 }
        endsWith("permanent_draftsman") { stage = Stage.AXP_ARE; weeksInStage = 99 }
        endsWith("paper_legend") { stage = Stage.CAREER; weeksInStage = 199; stats.whimsy = 70 }
        endsWith("graceful_retirement") { stage = Stage.CAREER; weeksInStage = 239 }
        endsWith("gold_medal") {
            stage = Stage.CAREER; setFlag("is_faia"); setFlag("gold_medal_candidate"); stats.reputation = 80
            repeat(8) { addAccomplishment(AccCategory.AWARD, "Award", 4, listOf("award")) }
        }
        endsWith("boney_award") {
            stage = Stage.CAREER; setFlag("is_faia"); setFlag("college_executive")
            (1..5).forEach { setFlag("sponsored_count_$it") }
            (1..3).forEach { setFlag("jury_served_$it") }
        }
        endsWith("firm_emeritus") { stage = Stage.CAREER; setFlag("is_faia"); setFlag("firm_transitioned"); weeksInStage = 239 }

        // The 25th internship month moves the run to AXP_ARE and restarts the month count at 0.
        lifeAs { stage = Stage.INTERNSHIP; weeksInStage = 24 }
        endMonth()
        assertEquals(Stage.AXP_ARE, state.stage)
        assertEquals(0, state.weeksInStage)

        lifeAs { stage = Stage.AXP_ARE; weeksInStage = 49 }
        endMonth()
        // The 50th AXP_ARE month raises the AHJ offer rather than an ending.
        assertEquals("ahj_offer", activeEvent()!!.id)

        lifeAs { stage = Stage.AXP_ARE; stats.arePassed.fill(true) }
        endMonth()
        assertEquals(CareerSelectScreen.Mode.CAREER_BRANCH, field(screen!!, "mode"))

        // experience_only during school leads to the first-job select at the next END MONTH.
        lifeAs { setFlag("experience_only") }
        endMonth()
        assertEquals(CareerSelectScreen.Mode.FIRST_JOB, field(screen!!, "mode"))
    }

    /** Ends months with every tree node used up until the roll brings an event, sidequests aside. */
    private fun rollUntilEvent(setup: GameState.() -> Unit = {}): GameEvent {
        lifeAs {
            // Every tree node is marked fired, so any card the roll brings comes from the events
            // instead.
            game.tree.byId.keys.forEach { setFlag("fired:$it") }
            stats.money = 100_000
            stats.stress = 80
            setup()
        }
        for (i in 1..40) {
            endMonth()
            // Sidequest events, whose ids start with sq_, are passed over and the loop goes on.
            activeEvent()?.takeUnless { it.id.startsWith("sq_") }?.let { return it }
            // Holding weeksInStage at 1 keeps the school stage from running out during the 40
            // months.
            state.weeksInStage = 1
        }
        throw AssertionError("no event rolled in 40 months")
    }

    @Test
    fun monthlyRollFallsBackToRegistryEventsWhenNoTreeNodeFits() {
        val ev = rollUntilEvent()
        val regEvent = ContentRegistry.event(ev.id)
        assertTrue(ev.id, regEvent != null)
        assertTrue(regEvent!!.tags.any { it == "school" || it == "any" })
        // The roll records, under the event's id, the month it fired.
        assertEquals(state.calendar.absoluteMonth, state.eventRecency[ev.id])
    }

    @Test
    fun oneShotsAndWaitsHoldAcrossMonths() {
        // With every registry event also fired, the roll falls back to Content.events.
        val ev = rollUntilEvent { ContentRegistry.eventsView().forEach { setFlag("fired:${it.id}") } }
        assertTrue(ev.id, ev in Content.events)            // the third path, once the registry is used up

        lifeAs("imani")
        val money = state.stats.money
        game.applyAcceptance(ContentRegistry.school("heritage_hbcu")!!, SchoolOfferRoster.forCharacter("imani")[2])
        assertEquals(money + 18_000, state.stats.money)    // year one's award, before any September

        lifeAs { stage = Stage.AXP_ARE; weeksInStage = 49 }
        endMonth()
        EventEngine.apply(state, activeEvent()!!, 1)        // declines the AHJ offer
        endMonth()
        // The offer must not come back the following month.
        assertTrue(activeEvent()?.id != "ahj_offer")

        lifeAs { stage = Stage.CAREER; setFlag("is_faia"); stats.money = 100_000 }
        // Recording an attempt this month starts the wait: the Latrobe action is absent for 23
        // months and appears on the 24th.
        state.eventRecency["latrobe_attempt"] = state.calendar.absoluteMonth
        for (month in 1..24) {
            endMonth()
            assertEquals(month == 24, actionsFor(state).any { it.label == "Apply for Latrobe Prize" })
        }
    }

    @Test
    fun eventEngineAppliesEffectsFlagsEndingsAndSkipsFiredOneShots() {
        lifeAs { stats.voice = 40 }
        val ev = EventEngine.byId("micro_takenotes")!!
        // Choice 1 raises voice by 8, from 40 to 48, sets spoke_up and marks the one-shot as
        // fired.
        EventEngine.apply(state, ev, 1)
        assertEquals(48, state.stats.voice)
        assertTrue(state.has("spoke_up"))
        assertTrue(state.has("fired:micro_takenotes"))
        // Fifty rolls over its tags never return the fired one-shot.
        repeat(50) { assertTrue(EventEngine.rollRandom(state, setOf("microaggression", "school"))?.id != "micro_takenotes") }
        // Choice 0 of gc_offer carries an ending, which sets the ending id and moves the stage to
        // ENDED.
        EventEngine.apply(state, EventEngine.byId("gc_offer")!!, 0)
        assertEquals("construction_pm", state.endingId)
        assertEquals(Stage.ENDED, state.stage)
    }

    @Test
    fun areResultCountsOnlyShownLinesAndRecordsPassOrFail() {
        val stack = ModifierStack("T", 20, 5, listOf(
            ModifierLineEntry("a", 10), ModifierLineEntry("hidden", 6, hidden = true), ModifierLineEntry("off", 50, show = false)))
        // The show = false line counts in neither total, and the hidden line counts only in the
        // full total: 21 and 15 differ by exactly its 6.
        assertEquals(15, stack.visibleTotal())
        assertEquals(21, stack.fullTotal())
        assertTrue(stack.passes())

        lifeAs { stage = Stage.AXP_ARE; stats.technical = 0; stats.energy = 0 }
        val exam = AreExamScreen(game, AreDivision.CE)
        game.screen = exam
        setField(exam, "phase", AreExamScreen.Phase.RESULT)
        frame()                                               // at most 0 + 15 roll - 3 < 50
        assertEquals(1, state.stats.areAttempts[AreDivision.CE.ordinal])
        assertFalse(state.stats.arePassed[AreDivision.CE.ordinal])
        // A second frame in RESULT records no further attempt.
        frame()
        assertEquals(1, state.stats.areAttempts[AreDivision.CE.ordinal])
    }

    @Test
    fun faiaNeedsTheFeeAndThreeDenialsCloseIt() {
        lifeAs("imani") {
            stage = Stage.CAREER; weeksInStage = 120; setFlag("aia_member"); stats.money = 100
            NpcSystem.populateForPhase(this)
            npcs.values.forEach { it.affinity = 30 }
            faia = FaiaState(started = true, obj = FaiaObject.DESIGN, pastDenials = 2)
            faia!!.letters += npcs.keys.take(5)
            repeat(3) { addAccomplishment(AccCategory.BUILT_WORK, "House", 4, listOf("residential")) }
        }
        val screenF = FaiaApplicationScreen(game)
        game.screen = screenF
        setField(screenF, "step", FaiaApplicationScreen.Step.REVIEW)
        frame()
        tap(Rectangle(78f, 12f, 154f, 32f))
        // Short of the fee, submit logs this line and takes no money.
        assertEquals("Can't submit FAIA: \$450 short.", state.log.last())
        assertEquals(100, state.stats.money)

        state.stats.money = 1000
        game.screen = screenF
        frame()
        tap(Rectangle(78f, 12f, 154f, 32f))                   // at most 46 against 55
        // The third denial closes FAIA for good; the action stays listed, locked with this hint.
        assertEquals(3, state.faia!!.pastDenials)
        assertTrue(state.has("faia_permanently_denied"))
        val faiaAction = actionsFor(state).first { it.label == "FAIA Application" }
        // available is nullable; !! fails the test if the action has no check.
        assertFalse(faiaAction.available!!(state))
        assertEquals("Three denials. Leon won't sponsor again.", faiaAction.lockedHint)
    }

    @Test
    fun saveRoundTripsTheRunAndFallsBackToTheBackup() {
        lifeAs {
            calendar.month = 3; calendar.year = 4
            setFlag("ncarb_open"); logLine("a line")
            NpcSystem.populateForPhase(this)
            npcs.getValue("peer_dana").affinity = 77
            addAccomplishment(AccCategory.TEACHING, "Studio", 2, listOf("teaching"))
            scholarship = ActiveScholarship("Merit", 12_000, 33, "Keep a 3.3", false)
            faia = FaiaState(started = true, obj = FaiaObject.SERVICE, letters = mutableListOf("peer_dana"))
            pendingConsequences += PendingConsequence(2, "sq:sq_community_garden:1", null, "Shed")
            // Array entries and an enum inside Stats are set, so the test can check that they
            // survive the round trip.
            stats.arePassed[2] = true; stats.axpHours[1] = 120; stats.housingType = HousingType.SHARED
            careerBranch = CareerBranch.ATELIER
        }
        assertTrue(SaveSystem.save(state))
        val back = SaveSystem.load()!!
        assertEquals(state.character, back.character)
        assertEquals(state.flags, back.flags)
        assertEquals(state.log, back.log)
        assertEquals(state.npcs, back.npcs)
        assertEquals(state.accomplishmentLog, back.accomplishmentLog)
        assertEquals(state.scholarship, back.scholarship)
        assertEquals(state.faia, back.faia)
        assertEquals(state.pendingConsequences, back.pendingConsequences)
        assertEquals(state.calendar.dateLabel(), back.calendar.dateLabel())
        assertEquals(CareerBranch.ATELIER, back.careerBranch)
        assertEquals(HousingType.SHARED, back.stats.housingType)
        assertTrue(back.stats.arePassed[2])
        assertEquals(120, back.stats.axpHours[1])

        state.logLine("second save")
        SaveSystem.save(state)                                // the first save becomes the backup
        Gdx.files.local("save.json").writeString("{ broken", false)
        // With the main save broken, load returns the backup, whose last line comes from the first
        // save.
        assertEquals("a line", SaveSystem.load()!!.log.last())
    }

    @Test
    fun calendarRollsIntoANewYear() {
        val c = GameCalendar()
        assertEquals("SEP YEAR 1", c.dateLabel())
        // September of year 1: (1 - 1) × 12 + 9 - 1 = 8.
        assertEquals(8, c.absoluteMonth)
        repeat(3) { assertFalse(c.nextMonth()) }
        // The fourth call goes from December to January and returns true; absoluteMonth becomes
        // 12.
        assertTrue(c.nextMonth())
        assertEquals("JAN YEAR 2", c.dateLabel())
        assertEquals(12, c.absoluteMonth)
    }

    @Test
    fun treeRunnerChecksConditionsAndScalesImpacts() {
        // Builds a node from the given id, condition map and year window, with fixed values for
        // the other arguments.
        fun node(id: String, cond: Map<String, Any?>, years: IntRange = 1..5) =
            TreeNode(id, "education", "c", "random", years.first, years.last, cond, "t", emptyList(), "", emptyList(), "", null, null)
        val runner = TreeRunner(listOf(
            node("low_stress", mapOf("stress" to "low")),
            node("needs_flag", mapOf("rome" to true)),
            node("later", emptyMap(), 3..5)))
        val s = GameState().apply { character = Content.characters[0]; stats.stress = 50 }
        // At stress 50 the low-stress condition fails, needs_flag lacks rome and later's years
        // have not come, so nothing fits.
        assertNull(runner.pickRandomFor(s))
        s.setFlag("rome")
        assertEquals("needs_flag", runner.pickRandomFor(s)!!.id)
        // The blocked: flag takes needs_flag out of the pool.
        s.setFlag("blocked:needs_flag")
        // At 24 months into the stage, the run falls within later's years 3 to 5.
        s.weeksInStage = 24
        assertEquals("later", runner.pickRandomFor(s)!!.id)

        // Impact values arrive as Long and Double, as parsed JSON would give them. The string
        // under path becomes a path:tech flag, u is unlocked and later is blocked.
        val choice = TreeChoice("c", mapOf("health" to 2L, "debt" to 1L, "design" to 1.9, "path" to "tech"),
            listOf("u"), listOf("later"), null, null)
        val energy = s.stats.energy.also { s.stats.energy = 50 }
        val money = s.stats.money
        runner.applyChoice(s, runner.byId.getValue("later"), choice)
        // Health 2 comes out as +10 energy, from 50 to 60, and debt 1 as -250 money.
        assertEquals(60, s.stats.energy)
        assertEquals(money - 250, s.stats.money)
        assertEquals(13, s.stats.design)
        assertTrue(s.has("path:tech") && s.has("unlocked:u") && s.has("blocked:later") && s.has("fired:later"))
        assertTrue(energy > 0)
    }

    @Test
    fun conditionExpressionsParseAndEvaluate() {
        val s = GameState().apply {
            character = Content.characters.first { it.id == "imani" }
            stats.energy = 40; setFlag("x"); stage = Stage.CAREER
            npcs["peer_miles"] = NpcInstance("peer_miles", affinity = 45)
        }
        assertTrue(ConditionEvaluator.evaluate("stat.energy >= 30 AND flag.x", s))
        assertFalse(ConditionEvaluator.evaluate("stat.energy > 40 OR not flag.x", s))
        assertTrue(ConditionEvaluator.evaluate("(phase == SCHOOL OR phase == CAREER) AND npc.peer_miles.affinity > 40", s))
        assertTrue(ConditionEvaluator.evaluate("character.firstGen AND character.poor", s))
        // A blank expression evaluates true.
        assertTrue(ConditionEvaluator.evaluate("  ", s))
        // An unknown name makes the expression false, and validate names it.
        assertFalse(ConditionEvaluator.evaluate("mood == happy", s))
        assertEquals("unknown lvalue: 'mood'", ConditionEvaluator.validate("mood == happy"))
        assertEquals("no operator in 'stat.energy'", ConditionEvaluator.validate("stat.energy"))
        assertEquals("unknown lvalue: 'mood'", ConditionEvaluator.validate("flag.x AND mood == happy"))
        // validate reports the unknown name even on the far side of a true OR.
        assertEquals("unknown lvalue: 'mood'", ConditionEvaluator.validate("true OR mood == happy"))
    }

    @Test
    fun shippedContentAndTreesLoadAndValidate() {
        assertEquals(25, ContentRegistry.totalItems)
        assertTrue(ContentRegistry.parseErrors.isEmpty())
        // Arcs, sidequests, events, NPC templates and schools: 0 + 1 + 8 + 9 + 7 = 25, the
        // totalItems above.
        assertEquals(listOf(0, 1, 8, 9, 7), listOf(ContentRegistry.arcsView(), ContentRegistry.sidequestsView(),
            ContentRegistry.eventsView(), ContentRegistry.npcTemplatesView(), ContentRegistry.schoolsView()).map { it.size })
        assertTrue(ContentValidator.validate().errors.isEmpty())
        val files = listOf("education-decision-tree", "post-graduation-decision-tree", "licensed-career-decision-tree",
            "event-pools-decision-tree", "offramp-temptation-pool")
        val nodes = files.flatMap { f -> TreeLoader.load("trees/$f.json").also { assertTrue(f, it.isNotEmpty()) } }
        val ids = nodes.map { it.id }.toSet()
        // Every next id in the five trees must name a node in one of them.
        nodes.flatMap { it.choices }.mapNotNull { it.next }.forEach { assertTrue(it, it in ids) }
        // Every school offered to these two characters must exist in the registry.
        for (school in SchoolOfferRoster.forCharacter("jin") + SchoolOfferRoster.forCharacter("imani"))
            assertTrue(school.schoolId, ContentRegistry.school(school.schoolId) != null)
    }
}
