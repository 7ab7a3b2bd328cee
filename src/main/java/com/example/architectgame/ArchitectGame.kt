package com.example.architectgame

import com.badlogic.gdx.Game
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.viewport.FitViewport

/**
 * Owns the shared renderers, UI kit and viewport that every screen borrows, and holds the run
 * state that screens mutate.
 */
class ArchitectGame : Game() {

    lateinit var batch: SpriteBatch
    lateinit var shape: ShapeRenderer
    lateinit var font: PixelFont
    lateinit var ui: UiKit
    lateinit var viewport: FitViewport
    lateinit var tree: TreeRunner
    var state: GameState = GameState()
        private set
    val crt = CrtPostProcess()

    override fun create() {
        batch = SpriteBatch()
        shape = ShapeRenderer()
        font = PixelFont()
        ui = UiKit(batch, shape, font)
        viewport = FitViewport(VIEW_W, VIEW_H, OrthographicCamera())
        // Passing true centres the camera so world coordinates start at the bottom-left of the
        // 240x540 view.
        viewport.apply(true)
        crt.create()

        // Load all decision tree JSON files and combine them into one pool
        val allNodes = mutableListOf<TreeNode>()
        allNodes += TreeLoader.load("trees/education-decision-tree.json")
        allNodes += TreeLoader.load("trees/post-graduation-decision-tree.json")
        allNodes += TreeLoader.load("trees/licensed-career-decision-tree.json")
        allNodes += TreeLoader.load("trees/event-pools-decision-tree.json")
        allNodes += TreeLoader.load("trees/offramp-temptation-pool.json")
        // All files feed one node pool, so every tree can reach nodes defined in any of the
        // others.
        tree = TreeRunner(allNodes)

        // Load all content data files into ContentRegistry
        ContentRegistry.load()

        // Validate on launch and log any errors
        ContentValidator.validateAndLog()

        screen = TitleScreen(this)
    }

    override fun render() {
        // Route the entire game world through the CRT post-process.
        crt.begin()
        // The active screen draws between begin and end, so everything it renders passes through
        // the CRT effect.
        super.render()
        crt.end(ui)
    }

    /** Applies the chosen school and its offer to the current run. */
    fun applyAcceptance(school: School, offer: SchoolOffer) {
        // A subtype that names no SchoolType makes valueOf throw; the school then falls back to
        // PUBLIC_BARCH.
        val type = runCatching { SchoolType.valueOf(school.subtype) }.getOrDefault(SchoolType.PUBLIC_BARCH)
        state.schoolType = type
        state.jurisdiction = school.jurisdiction
        state.stats.costOfLivingMultiplier = school.costOfLivingMultiplier
        school.startingFlags.forEach { state.setFlag(it) }
        offer.scholarship?.let {
            state.scholarship = ActiveScholarship(it.name, it.annualAward, it.requiresGpa, it.description, true)
            // The run starts in September, so the first academic year's award is paid now.
            state.stats.money += it.annualAward
            state.logLine("${it.name}: +${'$'}${it.annualAward} disbursed for the academic year.")
        }
        // Seed cohort NPCs as classmates
        for (npcId in school.cohortNpcIds) {
            // Cohort ids with no template are skipped.
            val tpl = ContentRegistry.npcTemplate(npcId) ?: continue
            // An NPC already in the run keeps its existing affinity and trust instead of being
            // re-seeded.
            if (tpl.id in state.npcs) continue
            state.npcs[tpl.id] = NpcInstance(
                id       = tpl.id,
                name     = tpl.name,
                role     = tpl.role,
                designCamp = tpl.designCamp,
                affinity = tpl.startingAffinity,
                trust    = tpl.startingTrust,
                lastSeenMonth = state.calendar.absoluteMonth,
                isClassmate = true,
                tags     = tpl.tags
            )
        }
        // Populate any other NPCs that should be in scope at school start
        NpcSystem.populateForPhase(state)
        state.logLine("ACCEPTED: ${school.name} (${school.location}).")
        if (school.vibe.isNotBlank()) state.logLine(school.vibe)
        screen = LifeScreen(this)
    }

    fun startNewRun(character: Character) {
        SaveSystem.delete()
        // A new run starts from a fresh state, so nothing of the last run (NPCs, record, FAIA
        // file, scholarship, pending consequences) carries over.
        state = GameState()
        state.character = character
        // Base stats, then character starting modifiers.
        state.stats.apply {
            design = 10; technical = 10; management = 10; communication = 10; business = 10
            money = 800
            energy = 100; stress = 0; reputation = 0; network = 0; confidence = 50; voice = 50
            burnout = 0; whimsy = 0
            gpa = 30
            portfolioQuality = 0
            aiaServicePoints = 0
            faiaPoints = 0
            for (i in axpHours.indices) axpHours[i] = 0
            for (i in arePassed.indices) { arePassed[i] = false; areAttempts[i] = 0 }
        }
        // Character modifiers go on top of the base values above, so they shift those values
        // rather than replace them.
        state.stats.apply(character.starting)
        state.calendar.month = 9 // September
        state.calendar.year = 1
        // Energy is forced back to 100 after the modifiers, so a starting energy modifier has no
        // effect.
        state.stats.energy = 100
        state.stage = Stage.SCHOOL
        state.flags.clear()
        state.firstJob = null
        state.careerBranch = null
        state.weeksInStage = 0
        state.stressStreak = 0
        state.endingId = null
        state.log.clear()
        state.logLine("YEAR ONE. ${character.name.uppercase()}, ${character.pronouns}.")
        state.logLine("First-year studio. Trace paper. Burnt coffee. ${character.backstory}")
        state.logLine("Pick activities, then end the week.")
        screen = AcceptanceLettersScreen(this)
    }

    fun loadSavedRun(): Boolean {
        val loaded = SaveSystem.load() ?: return false
        // A save without a character is rejected, and the current state stays in place.
        if (!loaded.isCharacterInitialized()) return false
        state = loaded
        screen = LifeScreen(this)
        return true
    }

    override fun resize(width: Int, height: Int) {
        viewport.update(width, height, true)
        crt.resize(width, height)
    }

    override fun pause() {
        super.pause()
        // Only runs in progress on LifeScreen are saved; ended runs and other screens are not.
        if (screen is LifeScreen && state.stage != Stage.ENDED) SaveSystem.save(state)
    }

    override fun dispose() {
        batch.dispose(); shape.dispose(); font.dispose(); crt.dispose()
    }

    companion object {
        /**
         * World units for a portrait layout; FitViewport letterboxes to keep this ratio.
         */
        const val VIEW_W = 240f
        const val VIEW_H = 540f
    }
}
