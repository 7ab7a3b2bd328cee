/*
 * Builds the list of choices offered to the player for the current game stage. Each choice is a
 * GameAction carrying an energy cost, a map of named numeric effects, flavor text variants and
 * optional gating. actionsFor is the single entry point: it picks one stage builder from
 * state.stage, and the career builder in turn joins a base pack, an expanded pack, fellow-only
 * actions and the FAIA application. Gating works in two ways: some entries are left out of the
 * list by if checks made while it is built, while others are always listed but carry an available
 * predicate over a GameState and a lockedHint naming what is missing. Several gates capture values
 * computed at build time, such as cooldowns derived from eventRecency against
 * calendar.absoluteMonth, so the list must be rebuilt from the current state to reflect them. The
 * top-level GameAction function is a shorthand that wraps one flavor line into a one-element
 * flavorVariants list.
 */
package com.example.architectgame

// Builds an action with a single flavor line.
fun GameAction(
    label: String,
    energyCost: Int,
    effects: Map<String, Int>,
    flavor: String,
    eventTags: Set<String> = emptySet(),
    areDivision: AreDivision? = null,
    axpBump: Int = 0,
    axpDivisionIndex: Int = -1,
    available: ((GameState) -> Boolean)? = null,
    lockedHint: String? = null,
    schoolFilter: Set<SchoolType> = emptySet(),
    category: ActionCategory = ActionCategory.SELF_CARE
) = GameAction(
    label = label,
    energyCost = energyCost,
    effects = effects,
    flavorVariants = listOf(flavor),
    eventTags = eventTags,
    areDivision = areDivision,
    axpBump = axpBump,
    axpDivisionIndex = axpDivisionIndex,
    available = available,
    lockedHint = lockedHint,
    schoolFilter = schoolFilter,
    category = category
)

/**
 * Reads only state.stage to pick the builder, and passes the same state on so the builder can gate
 * entries. The when is the function's value and has no else branch, so it must name every Stage
 * value, and a new stage needs a branch here.
 */
fun actionsFor(state: GameState): List<GameAction> =
    when (state.stage) {
        // The school list has the same fifteen entries on every call. Two of them are gated
        // through available predicates rather than left out: the TA position from calendar year 2,
        // and the travel scholarship from year 2 until the state has the scholarship_applied flag.
        Stage.SCHOOL -> schoolActions(state)
        // The internship list is fixed at six entries, none with an available predicate or
        // lockedHint, so all of them are always selectable as far as this code goes.
        Stage.INTERNSHIP -> internshipActions(state)
        // AXP hours and ARE exams share one stage, so this builder mixes job work with one exam
        // entry per unpassed division.
        Stage.AXP_ARE -> axpAreActions(state)
        Stage.CAREER -> careerActions(state)
        // A finished game gets an empty list, so callers must handle the case of no choices.
        Stage.ENDED -> emptyList()
    }

// ===========================================================================
// STAGE 1 — SCHOOL
// ===========================================================================

private fun schoolActions(state: GameState): List<GameAction> = listOf(
    GameAction(
        label = "Rest + recover", energyCost = 8,
        effects = mapOf("energy" to 50, "stress" to -20, "burnout" to -10),
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "You sleep. You eat real food. You answer your mother's text. Strange feeling.",
            "You sleep past noon. Nobody needs anything from you for twelve hours.",
            "Laundry. Groceries. A phone call you've been putting off. The boring stuff saves you.",
            "You sit on the couch without a laptop. It takes twenty minutes to stop feeling guilty.",
            "You walk to the park and sit on a bench. No deadline. Strange feeling."
        )
    ),

    GameAction(
        label = "Eat real food", energyCost = 5,
        effects = mapOf("energy" to 18, "money" to -25),
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "Vegetables. Imagine.",
            "A meal with ingredients. Plural.",
            "Something green on the plate. Your body doesn't know what to do with it.",
            "You eat sitting down, at a table, from a plate. Feels ceremonial.",
            "Rice, beans, an actual onion. Budget meal, but a real one."
        )
    ),

    GameAction(
        label = "Studio: charrette week", energyCost = 28,
        effects = mapOf("design" to 4, "portfolio" to 5, "energy" to -18, "stress" to 12),
        eventTags = setOf("school", "studio"),
        category = ActionCategory.STUDIO_PRACTICE,
        flavorVariants = listOf(
            "You roll out the bumwad and don't roll it back up for three days. Sleep is for the weak.",
            "Three days of trace paper and dry-erase. The studio smells like coffee and X-Acto blades.",
            "Red Bull and chipboard dust. You don't leave the building for forty-eight hours.",
            "Forty-eight hours. The sections get tighter. Your handwriting gets worse.",
            "You tape trace over trace over trace. The layers start to mean something around hour thirty."
        )
    ),

    GameAction(
        label = "Studio: pin-up", energyCost = 14,
        effects = mapOf("communication" to 1, "stress" to 6, "portfolio" to 2, "design" to 1),
        eventTags = setOf("school", "crit"),
        category = ActionCategory.STUDIO_PRACTICE,
        flavorVariants = listOf(
            "Boards on the wall. Three minutes per project. The crit voice comes out automatically.",
            "You pin your boards and step back. The drawings look different on the wall than on the desk.",
            "Pin-up. Someone asks about your section. You explain it better than you expected.",
            "Three sheets of vellum and a site model. You say your piece. The room is quiet.",
            "Your boards are up. The one on the left is crooked. You decide not to fix it."
        )
    ),

    GameAction(
        label = "Lecture + theory reading", energyCost = 12,
        effects = mapOf("technical" to 1, "design" to 2),
        category = ActionCategory.STUDY,
        flavorVariants = listOf(
            "You take notes you'll never read again. But the parti starts to mean something.",
            "Semper. Laugier. Somebody's hut. The words settle in sideways.",
            "The reading is dense. You understand about sixty percent. That's more than last week.",
            "You highlight three pages and dog-ear two more. The argument clicks at the bus stop.",
            "History lecture. The slides are dark. Half the room is asleep. You're taking notes."
        )
    ),

    GameAction(
        label = "Help a classmate's model", energyCost = 14,
        effects = mapOf("network" to 3, "communication" to 1, "energy" to -6),
        eventTags = setOf("microaggression", "school"),
        category = ActionCategory.NETWORK,
        flavorVariants = listOf(
            "You hot-glue chipboard at 1 a.m. for someone else. Solidarity tax. Worth it.",
            "You hold basswood while they glue. Their hands are shaking. Yours aren't.",
            "You cut thirty pieces of chipboard for someone else's section model. They owe you one.",
            "Their model is due in four hours. You show up with an X-Acto and a cutting mat.",
            "You spend two hours on someone else's project. They don't forget."
        )
    ),

    GameAction(
        label = "Take a TA position", energyCost = 14,
        effects = mapOf("money" to 300, "energy" to -10, "communication" to 2, "network" to 1, "confidence" to 1),
        eventTags = setOf("school"),
        available = { it.calendar.year >= 2 },
        lockedHint = "Year 2+",
        category = ActionCategory.TEACHING,
        flavorVariants = listOf(
            "You grade first-year drafting sets. The pay is real. The faculty start to see you.",
            "You mark up lettering exercises with a red pen. The power is minor but genuine.",
            "Office hours. A first-year asks you how to read a section cut. You explain it twice.",
            "Grading is tedious. The check clears. The professor remembers your name.",
            "You set up the projector before lecture. The professor nods. That's the whole interaction."
        )
    ),

    GameAction(
        label = "Freelance CAD gig", energyCost = 22,
        effects = mapOf("money" to 220, "energy" to -8, "technical" to 2, "portfolio" to -1),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "An alum pays you to draw bathroom RCPs in Revit. It's not glamorous. It pays rent.",
            "Fourteen reflected ceiling plans by Friday. The direct deposit hits the following week.",
            "Someone needs a door schedule in AutoCAD. You do it in Revit. They don't know the difference.",
            "You draw toilet partitions for eight hours. The invoice goes out that night.",
            "A small firm needs plans digitized from hand drafts. Tedious. Billable."
        )
    ),

    GameAction(
        label = "Work-study at the library", energyCost = 10,
        effects = mapOf("money" to 150, "energy" to -4, "stress" to -2),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "You scan reserves and read between checkouts. Lowest pay, gentlest hours.",
            "Four hours at the circulation desk. You finish half a reading assignment between patrons.",
            "You shelve monographs in the architecture section. Some of them are worth opening.",
            "Quiet shift. You re-shelve Koolhaas and flip through the plates.",
            "The library closes at ten. You lock up and walk home with a clear head."
        )
    ),

    GameAction(
        label = "Tutor SAT prep", energyCost = 12,
        effects = mapOf("money" to 200, "energy" to -6, "communication" to 2),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "Geometry to a panicked sixteen-year-old. You're surprisingly good at this.",
            "You explain similar triangles three different ways. The third one clicks.",
            "SAT prep. The kid is anxious. You're calm. The hour goes fast.",
            "Algebra review. The teenager nods slowly. Something landed.",
            "Two hours of test strategy. You walk out with cash and the feeling of being useful."
        )
    ),

    GameAction(
        label = "Restaurant shift", energyCost = 18,
        effects = mapOf("money" to 180, "energy" to -14, "stress" to 6, "burnout" to 3),
        eventTags = setOf("school"),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "Six-hour double. Your feet are wrecked. You smell like fryer.",
            "Back-to-back tables. Your shoes stick to the floor. The tips are decent.",
            "You bus tables until close. The kitchen gives you a plate. You eat standing up.",
            "Dinner rush. Four plates in your hands and a water pitcher on the tray.",
            "You clock out smelling like grease. The shower runs for twenty minutes."
        )
    ),

    GameAction(
        label = "Sell a print at the artwalk", energyCost = 10,
        effects = mapOf("money" to 90, "design" to 1, "whimsy" to 3),
        category = ActionCategory.WHIMSY,
        flavorVariants = listOf(
            "Someone's mom buys your sketch of the campus tower. You feel like an artist.",
            "A stranger holds up your print and squints at it. They buy it. Thirty dollars.",
            "You sell two prints and give one away. Net positive. Barely.",
            "Nobody buys anything for two hours. Then someone buys three at once.",
            "A professor walks past your table and picks up a print. They put it back down gently."
        )
    ),

    GameAction(
        label = "Apply for travel scholarship", energyCost = 12,
        effects = mapOf("stress" to 3, "communication" to 1),
        eventTags = setOf("school"),
        available = { it.calendar.year >= 2 && !it.has("scholarship_applied") },
        lockedHint = "Year 2+ · once",
        category = ActionCategory.BUREAUCRACY,
        flavorVariants = listOf(
            "You write the essay. You hit submit. Now you wait.",
            "Five hundred words on why you deserve to go. You proofread it twice and send it.",
            "The application asks for a personal statement. You write three drafts.",
            "Portfolio, transcript, one recommendation letter. Submit at 11:59 PM.",
            "You check the word count, rewrite the closing paragraph, and hit send."
        )
    ),

    GameAction(
        label = "Bar with classmates", energyCost = 18,
        effects = mapOf("network" to 5, "stress" to -12, "energy" to -10, "money" to -30),
        eventTags = setOf("hoodie", "whimsy", "school"),
        category = ActionCategory.NETWORK,
        flavorVariants = listOf(
            "You learn three things: a name, a regret, a phone number on a napkin.",
            "Cheap beer. Loud bar. Someone explains their thesis in a way that almost makes sense.",
            "You close out a tab you shouldn't have opened. The walk home clears your head.",
            "Two pitchers split four ways. The conversation starts with studio and ends somewhere else.",
            "Last call. You know three people better than you did this afternoon."
        )
    ),

    GameAction(
        label = "Cafe and sketchbook", energyCost = 10,
        effects = mapOf("design" to 3, "whimsy" to 3, "money" to -10),
        eventTags = setOf("whimsy"),
        category = ActionCategory.WHIMSY,
        flavorVariants = listOf(
            "Headphones in. The room dissolves. The page fills.",
            "You draw the window. Then the street. Then someone sitting across the room.",
            "Two hours. A cold coffee. Four pages of something you might use.",
            "The pen moves before you decide what to draw. Four pages later you look up.",
            "You sketch the barista's hands without thinking about it. The proportions are right."
        )
    ),
)

// ===========================================================================
// STAGE 2 — INTERNSHIP
// ===========================================================================

private fun internshipActions(state: GameState): List<GameAction> = listOf(
    GameAction(
        label = "Rest + recover", energyCost = 8,
        effects = mapOf("energy" to 50, "stress" to -20, "burnout" to -10),
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "You sleep through Saturday. The world is still there Sunday.",
            "You don't set an alarm. You wake up when you wake up.",
            "No emails. No Revit. You watch something stupid on the couch for two hours.",
            "You leave your phone on the counter and go for a walk. Nobody calls.",
            "Twelve hours with nothing on the calendar. You barely know what to do with yourself."
        )
    ),

    GameAction(
        label = "Billable hours", energyCost = 22,
        effects = mapOf("technical" to 2, "management" to 1, "energy" to -15, "money" to 250),
        eventTags = setOf("internship"),
        category = ActionCategory.JOB_WORK,
        flavorVariants = listOf(
            "Cells D27 through G408. The day disappears.",
            "You redline a set of CDs until the markup layer is thicker than the drawings.",
            "Eight hours of door schedules. The project number goes on the timesheet.",
            "Submittals in, submittals out. The tracker turns green one row at a time.",
            "You dimension a floor plan until every line has a witness. The clock says 6:30."
        )
    ),

    GameAction(
        label = "Ask for varied work", energyCost = 12,
        effects = mapOf("voice" to 3, "reputation" to 1, "stress" to 4),
        eventTags = setOf("microaggression", "internship"),
        category = ActionCategory.JOB_WORK,
        flavorVariants = listOf(
            "You poke your head into the PM's office. They look up.",
            "You ask if there's anything besides CDs. The PM considers it.",
            "You mention you'd like to sit in on a client meeting. The response is noncommittal.",
            "You walk past the design studio on the way to the printer. You walk slower.",
            "You volunteer for the site visit. The team lead writes your name on the list."
        )
    ),

    GameAction(
        label = "Mentor coffee", energyCost = 10,
        effects = mapOf("network" to 4, "communication" to 2, "confidence" to 3),
        category = ActionCategory.NETWORK,
        flavorVariants = listOf(
            "Margaret tells you the same story she tells everyone. It lands anyway.",
            "Coffee with Margaret. She talks about a project from fifteen years ago like it was last week.",
            "Margaret asks what you're working on. You explain. She listens without interrupting.",
            "Thirty minutes with Margaret. You leave with one sentence you'll think about for a month.",
            "Margaret picks up the check. 'You'll buy next time,' she says. She's said it before."
        )
    ),

    GameAction(
        label = "Moonlight side gig", energyCost = 22,
        effects = mapOf("money" to 280, "stress" to 10, "burnout" to 5, "design" to 1),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "Your laptop fan screams. So do you, internally.",
            "You open a second Revit file on your personal laptop. The evening evaporates.",
            "Weekend freelance. The client emails at 10 PM. You answer at 10:02.",
            "You toggle between the day job's drawings and the side gig drawings. The monitors blur together.",
            "The side project pays per sheet. You draw until your eyes ache."
        )
    ),

    GameAction(
        label = "Drinks after work", energyCost = 12,
        effects = mapOf("network" to 3, "stress" to -8, "energy" to -8, "money" to -18),
        eventTags = setOf("hoodie", "whimsy"),
        category = ActionCategory.NETWORK,
        flavorVariants = listOf(
            "Office gossip with cheap wine.",
            "Happy hour. The senior associate tells a client horror story. Everyone leans in.",
            "Two beers at the place on the corner. You learn who's leaving before HR does.",
            "The PM buys a round. You hear things about the firm you weren't supposed to.",
            "Bar across the street. The interns sit together. The associates sit together. You pick a side."
        )
    ),
)

// ===========================================================================
// STAGE 3 — AXP / ARE (combined)
// ===========================================================================

private fun axpAreActions(state: GameState): List<GameAction> = buildList {
    // buildList keeps insertion order, so rest, the AXP work entry and study always lead the list.
    // The NCARB, exam and optional entries added below follow them.
    add(GameAction(
        label = "Rest + recover", energyCost = 8,
        effects = mapOf("energy" to 50, "stress" to -20, "burnout" to -10),
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "You sleep. The exam guides stay closed for 48 hours.",
            "You leave the study materials in the other room. You don't go in there.",
            "A whole Saturday without opening the NCARB portal. The hours don't move.",
            "You sit on the couch. The practice exam binder is on the table. You don't open it.",
            "No flashcards. No practice exams. The ceiling has a crack you never noticed."
        )
    ))

    // Baseline grind work — always available. The AXP hours go to a
    // category that rotates with the calendar month.
    add(GameAction(
        label = "Billable + AXP hours", energyCost = 22,
        effects = mapOf("technical" to 2, "management" to 1, "energy" to -15, "money" to 350),
        eventTags = setOf("axp"),
        axpBump = 60,
        axpDivisionIndex = (state.calendar.month - 1) % 6,
        category = ActionCategory.JOB_WORK,
        flavorVariants = listOf(
            "You bury a Tuesday in mark-ups. AXP rows turn green.",
            "RFIs in the morning, submittals after lunch. Another row on the AXP log.",
            "You sit in on the OAC meeting and take notes. The hours count.",
            "CD coordination all day. Your supervisor signs off on the experience area.",
            "You walk the job site with the contractor. Another AXP category turns green."
        )
    ))

    // Studying has no NCARB gate, so it can be chosen before any exam is open. Its effects raise
    // technical by 5 and also lower energy by 10.
    add(GameAction(
        label = "Study for the ARE", energyCost = 22,
        effects = mapOf("technical" to 5, "stress" to 4, "energy" to -10),
        category = ActionCategory.STUDY,
        flavorVariants = listOf(
            "You highlight a code book until your eyes blur. \"Or equal\" haunts your dreams.",
            "Practice exam. You get 68%. You can't tell if that's passing.",
            "You read the same ADA clearance diagram four times. The fifth time it sticks.",
            "Flashcards on the bus. Flashcards at lunch. The egress widths start to feel automatic.",
            "You watch a video lecture at 1.5x speed. The instructor says 'vapor retarder' forty times."
        )
    ))

    // --- NCARB cadence ---
    // Until the NCARB record is open, the player can't sit any divisions.
    if (!state.has("ncarb_open")) {
        // Uses the single-flavor overload with an always-true predicate and a null hint, so it is
        // never shown locked. It is listed only while ncarb_open is missing and drops out of the
        // next list built after that flag appears.
        add(GameAction(
            label = "Open NCARB Record", energyCost = 10,
            effects = mapOf("money" to -100),
            flavor = "You upload your transcript, pay the fee, and wait for the file to clear.",
            available = { true },
            lockedHint = null,
            category = ActionCategory.BUREAUCRACY
        ))
    }

    // arePassed is indexed by each division's ordinal, so it must hold one entry per AreDivision
    // in declaration order. Divisions already passed produce no entry at all; unpassed ones are
    // always listed, either locked or open.
    AreDivision.entries.forEach { div ->
        if (!state.stats.arePassed[div.ordinal]) {
            // Retake cooldown — a 2-month wait after the last attempt at the
            // same division, tracked via eventRecency keyed by
            // `are_attempt:<name>`.
            val key = "are_attempt:${div.name}"
            // A division never attempted falls back to -999. That makes cooldownLeft hugely
            // negative, so a first attempt is never on cooldown.
            val lastAttemptMonth = state.eventRecency[key] ?: -999
            // eventRecency values are treated as absolute month numbers here. Example: a last
            // attempt at month 40 with the current month 41 gives (40 + 2) - 41 = 1, so the entry
            // locks with "Retake cooldown 1mo". At month 42 the result is 0 and the retake opens.
            val cooldownLeft = (lastAttemptMonth + 2) - state.calendar.absoluteMonth
            // onCooldown is fixed when the list is built and captured by the available lambda
            // below. The lambda's NCARB check, by contrast, reads whatever state it is given.
            val onCooldown = cooldownLeft > 0

            // A missing NCARB record is reported ahead of a cooldown. The hint is null only when
            // both checks pass, which is exactly when the predicate below can succeed.
            val hint = when {
                !state.has("ncarb_open") -> "Open NCARB Record first"
                onCooldown -> "Retake cooldown ${cooldownLeft}mo"
                else -> null
            }
            // The label uses the division's short name and every flavor line its full name, while
            // areDivision ties the action to this division. Each sitting costs 28 energy and takes
            // 235 money through its effects.
            add(GameAction(
                label = "Sit ARE: ${div.short}", energyCost = 28,
                effects = mapOf("money" to -235, "stress" to 6),
                areDivision = div,
                available = { it.has("ncarb_open") && !onCooldown },
                lockedHint = hint,
                category = ActionCategory.EXAM,
                flavorVariants = listOf(
                    "You walk into the test center for ${div.full}.",
                    "Prometric lobby. You sign in, lock your bag, and sit down for ${div.full}.",
                    "The proctor checks your ID twice. You open ${div.full}.",
                    "Test center parking lot. Deep breath. ${div.full}.",
                    "The Prometric lobby smells like carpet cleaner. You check in for ${div.full}."
                )
            ))
        }
    }

    // Always-available alternative to the ARE grind.
    add(GameAction(
        label = "Moonlight side gig", energyCost = 22,
        effects = mapOf("money" to 320, "stress" to 12, "burnout" to 6, "design" to 1),
        category = ActionCategory.MONEY_GIG,
        flavorVariants = listOf(
            "Your weekend evaporates into Revit.",
            "Saturday in Revit. Sunday studying. Monday back at the firm.",
            "The freelance deadline and the study schedule land on the same week. The freelance gig pays rent.",
            "You bill twelve hours on a weekend. The deposit covers the next exam fee.",
            "Side gig plans due Monday. You draw until the file autosaves at 2 AM."
        )
    ))

    // Relationship maintenance
    if (state.has("alex_dating") && !state.has("alex_breakup")) {
        // Unlike the career-stage date entry, this one is added only when the relationship flags
        // allow it and carries no lockedHint. Outside a relationship it is simply absent rather
        // than shown locked.
        add(GameAction(
            label = "Date night with Alex", energyCost = 10,
            effects = mapOf("stress" to -10, "burnout" to -5, "energy" to 6, "money" to -40),
            flavor = "Dinner. A movie that isn't about buildings. You hold hands.",
            category = ActionCategory.SELF_CARE
        ))
    }

    // Jurisdiction gate. After all six ARE divisions pass, CA architects
    // sit a seventh: the California Supplemental Examination.
    if (state.jurisdiction == "CA" && !state.has("cse_passed")) {
        // Computed once from arePassed when the list is built and captured by the predicate and
        // hint below, so it reflects the divisions passed at that moment.
        val allAreDone = state.stats.arePassed.all { it }
        // The CSE entry sets no areDivision and has no retake cooldown here. It is listed only for
        // jurisdiction "CA" until cse_passed is set, and its predicate needs every division passed
        // plus the NCARB record.
        add(GameAction(
            label = "Sit ARE: CSE", energyCost = 28,
            effects = mapOf("money" to -315, "stress" to 8),
            available = { allAreDone && it.has("ncarb_open") },
            lockedHint = when {
                // Unpassed divisions take precedence in the hint; the NCARB text is used whenever
                // all divisions are done.
                !allAreDone -> "Pass all 6 first"
                else -> "Open NCARB Record"
            },
            category = ActionCategory.EXAM,
            flavorVariants = listOf(
                "California Supplemental Examination. Five hours. State-specific.",
                "CSE day. Five hours of California accessibility and seismic.",
                "The seventh exam. Five hours. California-specific."
            )
        ))
    }
}

// ===========================================================================
// STAGE 4 — CAREER
// ===========================================================================

private fun careerActions(state: GameState): List<GameAction> {
    // The result runs in this order: base pack, expanded pack, fellow actions, then the FAIA
    // application when it qualifies.
    val list = mutableListOf<GameAction>()
    // Base career pack.
    list.addAll(careerActionsBase(state))
    // Expanded pack: AIA, teaching, book.
    list.addAll(careerActionsExpanded(state))
    // Fellow actions (only after FAIA).
    list.addAll(postFaiaActions(state))

    // FAIA application — gated by FaiaSystem.isEligible. Stays visible
    // (with a lockedHint) on cooldown so the player sees when it returns.
    if (FaiaSystem.isEligible(state) && !state.has("is_faia")) {
        // faia may be null. The elvis defaults below treat that as no recorded attempt and no
        // denials.
        val fa = state.faia
        // With no recorded attempt, the -999 default makes this number large, so it never produces
        // a cooldown. Example: an attempt at month 100 with the current month 105 gives 5.
        val monthsSinceAttempt = state.calendar.absoluteMonth - (fa?.lastAttemptMonth ?: -999)
        // The cooldown applies only after at least one denial. With one denial and 5 months since
        // the attempt, 5 < 12 locks the entry. With zero denials the entry is never cooled down,
        // however recent the attempt month.
        val onCooldown = (fa?.pastDenials ?: 0) > 0 && monthsSinceAttempt < 12
        // Three or more denials lock the application for good, whatever the cooldown says, since
        // the predicate requires not maxedOut.
        val maxedOut = (fa?.pastDenials ?: 0) >= 3
        // The whole entry appears only while FaiaSystem.isEligible holds and is_faia is absent.
        // Once submitted, it stays listed with a single waiting flavor line, but its predicate
        // fails while submitted is true.
        list.add(GameAction(
            label = "FAIA Application", energyCost = 22,
            effects = mapOf("stress" to 4),
            flavorVariants = if (fa?.submitted == true) listOf(
                "Application submitted. The jury sits in May."
            ) else listOf(
                "Open the Fellowship application file.",
                "You open the FAIA binder. Sponsor letters. Project list. The narrative.",
                "The Fellowship packet is thick. You start at page one."
            ),
            available = { !maxedOut && !onCooldown && fa?.submitted != true },
            lockedHint = when {
                // The permanent lock is reported before the cooldown and the pending jury, so
                // three or more denials always show this hint.
                maxedOut -> "Three denials. Leon won't sponsor again."
                // The months left are 12 minus the months since the attempt. In the month 100 to
                // 105 example, the hint reads "Cycle reopens in 7mo".
                onCooldown -> "Cycle reopens in ${12 - monthsSinceAttempt}mo"
                // Checked last, so a pending submission is reported only when neither lock above
                // applies.
                fa?.submitted == true -> "Awaiting jury"
                else -> null
            },
            category = ActionCategory.FELLOWSHIP
        ))
    }
    return list
}

// Fellow actions — available after FAIA is conferred. Sponsorship, jury
// service, and the College's elected ladder.
private fun postFaiaActions(state: GameState): List<GameAction> {
    // Non-fellows get nothing from this builder, so every sponsor, jury, College, Latrobe and
    // succession entry below requires is_faia.
    if (!state.has("is_faia")) return emptyList()
    val list = mutableListOf<GameAction>()

    // Sponsor for FAIA — once per cycle (12 in-game months).
    val lastSponsor = state.eventRecency["faia_sponsor_year"] ?: -999
    // The recency value is compared as a month number despite the _year key. Example: a last
    // sponsorship at month 200 with the current month 205 gives 5, which is not ready; at month
    // 212 it gives 12, which is ready. A missing key defaults to -999 and is always ready.
    val sponsorReady = (state.calendar.absoluteMonth - lastSponsor) >= 12
    // Always listed for fellows. It needs both the cycle, captured at build time, and at least two
    // mentored architects, read from the state passed to the predicate.
    list.add(GameAction(
        label = "Sponsor a candidate", energyCost = 12,
        effects = mapOf("aia" to 6, "communication" to 2, "stress" to 3),
        flavor = "You read a stranger's draft application three times. The crit voice comes back fast.",
        available = { sponsorReady && it.stats.architectsMentored >= 2 },
        lockedHint = when {
            // In the month 200 to 205 example this reads "Once per cycle (7mo)". The cycle is
            // reported before any mentee shortfall.
            !sponsorReady -> "Once per cycle (${12 - (state.calendar.absoluteMonth - lastSponsor)}mo)"
            // Reached only when the cycle is ready; a null hint means both conditions hold.
            state.stats.architectsMentored < 2 -> "Need 2 mentees first"
            else -> null
        },
        category = ActionCategory.FELLOWSHIP
    ))

    // FAIA Jury service — once per cycle.
    val lastJury = state.eventRecency["faia_jury_year"] ?: -999
    // Uses the same 12-month arithmetic as sponsorship, read from its own faia_jury_year key with
    // the same -999 default.
    val juryReady = (state.calendar.absoluteMonth - lastJury) >= 12
    // Always listed for fellows. It needs the cycle ready and a reputation of at least 30, the
    // latter read from the state passed to the predicate.
    list.add(GameAction(
        label = "Serve on FAIA Jury", energyCost = 22,
        effects = mapOf("aia" to 10, "reputation" to 3, "energy" to -8, "stress" to 5),
        flavor = "Nine Fellows in a hotel ballroom for three days. Stacks of binders.",
        available = { juryReady && it.stats.reputation >= 30 },
        lockedHint = when {
            // The cycle hint takes precedence over the reputation shortfall, mirroring the sponsor
            // entry.
            !juryReady -> "Once per cycle (${12 - (state.calendar.absoluteMonth - lastJury)}mo)"
            // Reached only when the cycle is ready; with reputation of 30 or more the hint is
            // null.
            state.stats.reputation < 30 -> "Need reputation 30+"
            else -> null
        },
        category = ActionCategory.FELLOWSHIP
    ))

    // College elected positions — chain by prerequisite flag.
    if (!state.has("college_regional_rep")) {
        // The three College posts form a ladder: exactly one rung is offered at a time, chosen by
        // which flags are already set, and none is offered once all three flags are set. The AIA
        // service thresholds rise from 80 to 150 to 220.
        list.add(GameAction(
            label = "Run for Regional Rep", energyCost = 12,
            effects = mapOf("network" to 4, "reputation" to 2, "aia" to 4),
            flavor = "You file the paperwork. The election is in November.",
            available = { it.stats.aiaServicePoints >= 80 },
            lockedHint = "Need AIA service 80+",
            category = ActionCategory.FELLOWSHIP
        ))
    } else if (!state.has("college_executive")) {
        // Offered only after college_regional_rep is set and until college_executive is set.
        list.add(GameAction(
            label = "Run for Executive Cmte", energyCost = 22,
            effects = mapOf("network" to 5, "reputation" to 4, "aia" to 6, "stress" to 4),
            flavor = "Two-year term. Quarterly meetings in DC.",
            available = { it.stats.aiaServicePoints >= 150 },
            lockedHint = "Need AIA service 150+",
            category = ActionCategory.FELLOWSHIP
        ))
    } else if (!state.has("college_chancellor")) {
        // Final rung: offered once both earlier flags are set, until college_chancellor is set.
        list.add(GameAction(
            label = "Stand for Chancellor", energyCost = 22,
            effects = mapOf("network" to 6, "reputation" to 6, "aia" to 10, "stress" to 6),
            flavor = "The College's public leader. The vote is by mail. The campaign is whispered.",
            available = { it.stats.aiaServicePoints >= 220 },
            lockedHint = "Need AIA service 220+",
            category = ActionCategory.FELLOWSHIP
        ))
    }

    // Latrobe Prize — biennial. Resets to one application per 24 months.
    val lastLatrobe = state.eventRecency["latrobe_attempt"] ?: -999
    // Same recency arithmetic with a 24-month window. An attempt at month 300 reopens the prize at
    // month 324; a missing key defaults to -999, so it is ready.
    val latrobeReady = (state.calendar.absoluteMonth - lastLatrobe) >= 24
    // Unlike the sponsor and jury entries, Latrobe is left out of the list entirely while cooling
    // down or once latrobe_won is set, so no countdown hint is shown.
    if (latrobeReady && !state.has("latrobe_won")) {
        // When listed, portfolio quality of 60 is its only gate, so the lockedHint covers that
        // single condition.
        list.add(GameAction(
            label = "Apply for Latrobe Prize", energyCost = 22,
            effects = mapOf("design" to 2, "stress" to 6),
            flavor = "Biennial research grant. $150,000 if it lands. The proposal is 80 pages.",
            available = { it.stats.portfolioQuality >= 60 },
            lockedHint = "Need portfolio 60+",
            category = ActionCategory.FELLOWSHIP
        ))
    }

    // Succession planning — progress is counted from the
    // `succession_progress_` flags, out of six.
    val successionCount = state.flags.count { it.startsWith("succession_progress_") }
    // Appears only after 144 months in the career stage and until the firm has transitioned. The
    // progress count above is computed either way.
    if (!state.has("firm_transitioned") && state.weeksInStage >= 144) {
        // successionCount is baked into the flavor text at build time, so the shown count matches
        // the flags as they were when the list was made. The entry itself needs management of at
        // least 50.
        list.add(GameAction(
            label = "Plan firm succession", energyCost = 12,
            effects = mapOf("management" to 2, "stress" to 4, "burnout" to 1),
            flavor = "Buy-sell agreements, ESOP modeling, the awkward conversation with your second-in-command. ($successionCount/6)",
            available = { it.stats.management >= 50 },
            lockedHint = "Need management 50+",
            category = ActionCategory.FELLOWSHIP
        ))
    }

    return list
}

/**
 * None of these entries carries an available predicate or lockedHint. Every gate is an if around
 * the add, so an entry is either fully offered or absent.
 */
private fun careerActionsExpanded(state: GameState): List<GameAction> {
    val list = mutableListOf<GameAction>()
    // Shorthand for state.has, used by the flag checks below.
    val has = { k: String -> state.has(k) }

    // AIA membership — gate for committee + book.
    if (!has("aia_member")) {
        // The conditions on Join AIA and on the committee are exact opposites, so each list holds
        // exactly one of the two. Which one it holds switches when aia_member is set.
        list.add(GameAction(
            label = "Join AIA", energyCost = 10,
            effects = mapOf("money" to -250, "network" to 3),
            flavor = "You fill out the form. The chapter sends a welcome packet.",
            category = ActionCategory.BUREAUCRACY
        ))
    }

    // AIA committee — members only.
    if (has("aia_member")) {
        // Members get this entry every time the list is built; this code sets no per-year limit on
        // it.
        list.add(GameAction(
            label = "AIA committee year", energyCost = 22,
            effects = mapOf("aia" to 12, "network" to 4, "reputation" to 2, "energy" to -10),
            category = ActionCategory.AIA_SERVICE,
            flavorVariants = listOf(
                "Twelve months of meetings. One committee-year on your record.",
                "You join a subcommittee. The work is slow. You recognize names by month three.",
                "Monthly meetings at the chapter office. You recognize more faces each time.",
                "The committee publishes a position paper. Your name is on it.",
                "You volunteer for the awards jury. Twelve evenings reviewing submissions."
            )
        ))
    }

    // Teach a studio — gated by experience + communication. Adjunct work.
    if (state.weeksInStage >= 36 && state.stats.communication >= 40) {
        // Teaching is omitted entirely, rather than shown locked, until 36 months in stage and
        // communication 40.
        list.add(GameAction(
            label = "Teach a studio", energyCost = 22,
            effects = mapOf("communication" to 3, "voice" to 2, "energy" to -8, "money" to 200),
            category = ActionCategory.TEACHING,
            flavorVariants = listOf(
                "One semester. Twelve students. The crit voice comes back fast.",
                "You pin up their work and say the things your professors said to you.",
                "A student shows you something you wouldn't have thought of. You say so.",
                "Office hours. A student asks if architecture is worth it. You take a long time to answer.",
                "Final review. Twelve projects on the wall. You remember this feeling from the other side."
            )
        ))
    }

    // Begin a book — needs experience, AIA membership and two publications.
    val pubCount = state.accomplishmentLog.count {
        // Every PUBLICATION entry in the log counts, so any two log entries of that category
        // satisfy the pubCount >= 2 condition below.
        it.category == AccCategory.PUBLICATION
    }
    // Every condition must hold: 60 months in stage, communication 50 or more, AIA membership and
    // two publications. A book already in progress or complete blocks a new start, so only one
    // book can be begun at a time.
    if (state.weeksInStage >= 60 && state.stats.communication >= 50 &&
        has("aia_member") && pubCount >= 2 &&
        !has("book_in_progress") && !has("book_complete")) {
        // Its effects map holds only stress and confidence. Begin Book stays listed for as long as
        // all the conditions above hold.
        list.add(GameAction(
            label = "Begin Book", energyCost = 28,
            effects = mapOf("stress" to 8, "confidence" to 5),
            flavor = "You open a blank document. Chapter 1. Two years of evenings ahead.",
            category = ActionCategory.WRITING
        ))
    }

    // Book progress — while a book is in progress and not abandoned.
    if (has("book_in_progress") && !has("book_abandoned")) {
        // Needs book_in_progress without book_abandoned. Each flavor line embeds bookProgress out
        // of 15, as read when the list was built.
        list.add(GameAction(
            label = "Work on Book", energyCost = 22,
            effects = mapOf("stress" to 3, "energy" to -5, "burnout" to 2, "communication" to 1),
            category = ActionCategory.WRITING,
            flavorVariants = listOf(
                "Another evening. Another chapter. The page count creeps up. (${state.bookProgress}/15)",
                "You rewrite the same paragraph until it stops resisting. (${state.bookProgress}/15)",
                "The draft is open. Two hours pass before you look up. (${state.bookProgress}/15)",
                "You write a page that works. You close the laptop before you can ruin it. (${state.bookProgress}/15)",
                "The argument holds together tonight. You save and shut the screen. (${state.bookProgress}/15)"
            )
        ))
    }

    return list
}

/**
 * Returns the same eleven entries on every call. Gating happens only through available predicates:
 * portfolio quality of 30 for the design award, and the relationship flags for date night. Locked
 * entries therefore stay visible with their hints.
 */
private fun careerActionsBase(state: GameState): List<GameAction> = listOf(
    GameAction(
        label = "Rest + recover", energyCost = 8,
        effects = mapOf("energy" to 50, "stress" to -20, "burnout" to -10),
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "You walk somewhere without thinking about it as a precedent.",
            "You sit in a building you didn't design and don't evaluate it. Almost.",
            "A Saturday with no deliverables. You read a novel for the first time in months.",
            "You take the long way home. The route has nothing to do with a site visit.",
            "You spend an afternoon in the park. The bench is just a bench."
        )
    ),

    // Main billable work, one entry per project type.
    GameAction(
        label = "Residential project", energyCost = 22,
        effects = mapOf("technical" to 2, "management" to 1, "energy" to -12, "money" to 450),
        category = ActionCategory.BUILDING,
        flavorVariants = listOf(
            "A single-family. The clients meet you at the lot.",
            "Kitchen layout revision number four. The clients saw something on Pinterest.",
            "You walk the foundation with the GC. The setbacks are tight.",
            "The clients want an open floor plan. The structural engineer has opinions.",
            "Permit drawings for a single-family addition. The city wants a variance."
        )
    ),
    GameAction(
        label = "Commercial mid-rise", energyCost = 28,
        effects = mapOf("technical" to 3, "management" to 3, "energy" to -18, "money" to 900),
        category = ActionCategory.BUILDING,
        flavorVariants = listOf(
            "Twelve stories. Curtain wall. The contractor calls daily.",
            "Core and shell. The tenant fit-out specs arrive late.",
            "You review the curtain wall shop drawings for the third time. The gaskets changed.",
            "OAC meeting. The schedule slipped two weeks. The meeting continues.",
            "The structural RFI stack is fourteen deep. You start from the top."
        )
    ),
    GameAction(
        label = "Civic / institutional", energyCost = 28,
        effects = mapOf("design" to 2, "reputation" to 3, "management" to 2, "energy" to -16, "money" to 700),
        category = ActionCategory.BUILDING,
        flavorVariants = listOf(
            "A community center on a tight budget. Public meetings every Thursday.",
            "The school board wants value engineering. You redraw the lobby.",
            "Public comment period. A neighbor has questions about the parking count.",
            "The budget is fixed. The program keeps growing. You redesign the lobby.",
            "Accessibility review on a public building. Every door, every ramp, every counter height."
        )
    ),
    GameAction(
        label = "Cultural institution", energyCost = 28,
        effects = mapOf("design" to 4, "reputation" to 4, "energy" to -16, "money" to 600),
        category = ActionCategory.BUILDING,
        flavorVariants = listOf(
            "A museum addition. Every detail will be photographed.",
            "The gallery lighting spec is forty pages. The curator has notes.",
            "You detail a reveal that nobody will notice unless it's wrong.",
            "The board approved a landmark. The budget approved a rectangle.",
            "Climate control for the collection. The HVAC engineer sends a third revision."
        )
    ),
    GameAction(
        label = "Adaptive reuse", energyCost = 22,
        effects = mapOf("design" to 3, "technical" to 2, "energy" to -14, "money" to 550),
        category = ActionCategory.BUILDING,
        flavorVariants = listOf(
            "An old bank becomes a library. Half the structural drawings are wrong.",
            "The existing conditions survey doesn't match the as-builts. You measure everything twice.",
            "A warehouse conversion. The floor loads are generous. The egress paths are not.",
            "You open a wall and find knob-and-tube wiring. The electrician stares at it.",
            "Historic tax credits require the facade to stay. Everything behind it changes."
        )
    ),

    // Mentorship
    GameAction(
        label = "Mentor a junior", energyCost = 12,
        effects = mapOf("aia" to 5, "communication" to 2, "confidence" to 3, "mentored" to 1),
        category = ActionCategory.MENTORING,
        flavorVariants = listOf(
            "You see yourself in them. Both of you walk away taller.",
            "They ask a question you remember asking. You give a longer answer than you planned.",
            "You mark up their set with a red pen. They take it seriously.",
            "They present to the client for the first time. You sit in the back and don't interrupt.",
            "You explain something you thought was obvious. Saying it out loud, you understand it differently."
        )
    ),

    // Recognition, writing and networking
    GameAction(
        label = "Submit for design award", energyCost = 22,
        effects = mapOf("faia" to 8, "design" to 2, "stress" to 5, "money" to -250),
        available = { it.stats.portfolioQuality >= 30 },
        lockedHint = "Portfolio 30+",
        category = ActionCategory.BUREAUCRACY,
        flavorVariants = listOf(
            "You compress two years of work into eight slides and a fee.",
            "You crop the photos. You write the narrative. You pay the entry fee and wait.",
            "Eight boards, a project description, and a check. The jury meets in six months.",
            "You submit the same project to three awards. Different cropping. Same fee.",
            "The submission deadline is tonight. You rewrite the project statement for the fourth time."
        )
    ),
    GameAction(
        label = "Write for the journal", energyCost = 22,
        effects = mapOf("faia" to 5, "design" to 1, "energy" to -8, "communication" to 1),
        eventTags = setOf("whimsy"),
        category = ActionCategory.WRITING,
        flavorVariants = listOf(
            "You stare at the cursor for an hour, then everything pours out.",
            "Eight hundred words on material honesty. You delete the first three paragraphs.",
            "The editor wants a revision. You rewrite the opening and it's better.",
            "You write about a project you visited. The argument surprises you.",
            "Draft, revision, final. The article goes to print. You read it once and stop."
        )
    ),
    GameAction(
        label = "Client dinner", energyCost = 12,
        effects = mapOf("network" to 5, "money" to -50, "energy" to -8),
        eventTags = setOf("career", "whimsy"),
        category = ActionCategory.NETWORK,
        flavorVariants = listOf(
            "The wine is good. The notes on the napkin will outlast the meal.",
            "The client talks about the site for forty minutes. You listen.",
            "Dinner runs late. By dessert you have a handshake and a scope change.",
            "Two hours. A bottle of wine. The project moves forward over appetizers.",
            "The client sketches on a napkin. You sketch back. The waiter clears around you."
        )
    ),

    GameAction(
        label = "Date night with Alex", energyCost = 10,
        effects = mapOf("stress" to -10, "burnout" to -5, "energy" to 6, "money" to -50),
        available = { it.has("alex_dating") && !it.has("alex_breakup") },
        lockedHint = "Need a relationship",
        category = ActionCategory.SELF_CARE,
        flavorVariants = listOf(
            "Dinner. A movie. You hold hands.",
            "Alex picks the restaurant. You order something you've never tried.",
            "You talk about something that isn't architecture. It takes effort.",
            "Alex asks how the project is going. You give the short version.",
            "A walk after dinner. Alex's hand is warm. The city is quiet."
        )
    ),
)
