/*
 * Holds the game's fixed content as read-only lists, built once when the object is first accessed:
 * playable characters with starting stat bonuses, endings, practice exam questions, and story
 * events. Events drive play. Each offers choices whose deltas name stats by plain string, and a
 * choice may also set a flag or end the run by naming an ending id. Predicates on events and
 * choices receive the player state and read its stats, flags, stage, calendar and jurisdiction to
 * decide what can appear and which choices are offered. None of the code here changes that state.
 */
package com.example.architectgame

/**
 * Entries link to each other only by matching strings. Every triggerEnding value (construction_pm,
 * plan_reviewer, code_inspector, burnout, eviction) must match an id in endings. One-shot events
 * test a flag spelled "fired:" plus their own id, so renaming an id without updating that string
 * breaks the link silently. Choice labels repeat their gate, such as "(Voice 35)" beside requires
 * { it.voice >= 35 }, so change both together. In alex_meet, an absoluteMonth of 14 passes the % 7
 * test and 15 fails. The jury invite treats an empty recency map as 0, so it needs month 24 or
 * later. The four FAIA nudge and denial events have a predicate that returns false in every case.
 */
object Content {

    /**
     * Eight playable characters. Each has an id, display name, pronouns, a bio, a packed colour,
     * and a map of stat bonuses keyed by the same stat names that event deltas use. Bonuses can be
     * negative, as kai's confidence of -10 shows. Hex literals above 0x7FFFFFFF, such as
     * 0xC97B4AFF, are Long in Kotlin, so they need toInt(), which keeps the bit pattern and gives
     * a negative Int. Smaller literals like 0x6B4226FF already fit in an Int. In every entry, the
     * first and last booleans hold the same value.
     */
    val characters = listOf(
        Character("imani", "Imani Brooks", "she/her",
            "Black woman from Atlanta. Three generations of carpenters in the family — she's the first to draw the buildings instead of frame them.",
            0x6B4226FF, mapOf("design" to 5, "technical" to 3, "voice" to 5),
            true, WealthTier.POOR, FamilySupport.PRESENT, true),
        Character("marcus", "Marcus Johnson", "he/him",
            "Black man from Detroit. Came to architecture out of urban planning. Won't shut up about housing equity, and he's right not to.",
            0x3D2817FF, mapOf("communication" to 5, "voice" to 8, "business" to 2),
            true, WealthTier.POOR, FamilySupport.PRESENT, true),
        Character("maya", "Maya Okafor", "she/her",
            "Nigerian-American, first-gen college student. Dad's a contractor; she grew up on jobsites with a sketchbook.",
            0xC97B4AFF.toInt(), mapOf("technical" to 5, "communication" to 3),
            true, WealthTier.MODEST, FamilySupport.PRESENT, true),
        Character("jin", "Jin Park", "they/them",
            "Trained as a sculptor before architecture. Sees buildings as huge unwearable jewelry.",
            0x6F5BD0FF, mapOf("design" to 8, "whimsy" to 10),
            false, WealthTier.COMFORTABLE, FamilySupport.PRESENT, false),
        Character("rosa", "Rosa Delgado", "she/her",
            "Came to architecture after five years as a community organizer in East LA.",
            0xD94F70FF.toInt(), mapOf("voice" to 15, "communication" to 5),
            true, WealthTier.MODEST, FamilySupport.PRESENT, true),
        Character("amara", "Amara Singh", "she/her",
            "Math nerd turned structures obsessive. Knows every concrete mix by heart.",
            0x4FA3D9FF, mapOf("technical" to 8, "business" to 3),
            false, WealthTier.MODEST, FamilySupport.PRESENT, false),
        Character("kai", "Kai Nakamura", "he/him",
            "Grew up in his grandmother's tea house in Kyoto. Quiet, observant, devastating with a pen.",
            0x5BBFA1FF, mapOf("design" to 5, "confidence" to -10),
            false, WealthTier.MODEST, FamilySupport.PRESENT, false),
        Character("fatima", "Fatima El-Sayed", "she/her",
            "Daughter of two civil engineers. Negotiated her first salary at age 12 selling lemonade.",
            0xE6B450FF.toInt(), mapOf("business" to 10, "management" to 5),
            false, WealthTier.COMFORTABLE, FamilySupport.DEMANDING, false),
    )
    /**
     * Fourteen endings, each made of an id, a title, an immediate scene and a ten-years-on
     * epilogue. The ids are what triggerEnding in event choices points at, so every such string
     * must appear here spelled exactly the same. Five entries (faia, paper_legend, gold_medal,
     * boney_award, firm_emeritus) pass a trailing true. The rest leave that argument out and fall
     * back to the constructor's default.
     */
    val endings = listOf(
        Ending("faia", "FAIA — College of Fellows",
            "On a clear evening at the AIA Convention, you walk a stage you used to dream about. The medal is heavier than you expected.",
            "Ten years on, you're still designing — and still mentoring the next ones. Your studio fills up every Tuesday with students who needed someone to say 'you belong here.'", true),
        Ending("paper_legend", "Paper Architect / Folk Hero",
            "You never built much. But your drawings move from blog to magazine to museum, and architects whisper your name like a prayer.",
            "Ten years on, MoMA hangs your sketches. The AIA quietly elevates you to FAIA for 'contributions to the literature of architecture.' You wear the same hoodie to the ceremony.", true),
        Ending("construction_pm", "Construction PM",
            "The GC's offer was just too good. You took it, and you've never had to pull an all-nighter for a crit again.",
            "Ten years on, you run a regional office, drive a company truck, and have a 401(k). At dinner parties you say you 'used to do architecture.'"),
        Ending("code_inspector", "Code Inspector",
            "The AHJ called. They said 'we love how thorough your markups are.' You said 'I get that a lot.'",
            "Ten years on, you red-line a starchitect's drawings every other Tuesday. You wear a polo shirt and you have never been happier."),
        Ending("plan_reviewer", "Plan Reviewer",
            "Turns out you really love finding the one wrong note in a 400-sheet set.",
            "Ten years on, every architect in the county fears your email signature. You take a real lunch break."),
        Ending("flunk_out", "Career Pivot",
            "Studio just wasn't it. You transferred into something else, and the relief was instant.",
            "Ten years on, you're a project manager in tech / a furniture designer / a high school art teacher. You still doodle floor plans on napkins."),
        Ending("burnout", "The Quiet Exit",
            "One Tuesday morning you couldn't open the laptop. By Thursday you'd handed in notice. By the next month you were taking architectural photos in Lisbon.",
            "Ten years on, your photo book of brutalist housing is in three museum shops. You haven't drawn a section in years and you don't miss it once."),
        Ending("eviction", "Family Couch Era",
            "The bank account hit zero on a Wednesday. By Friday you'd packed the U-Haul and moved back to your mother's basement. The freelance Revit work paid the gas to get there.",
            "Ten years on, the channel has 200k subscribers and the freelance work pays better than the firm ever did."),
        Ending("permanent_draftsman", "The Long Bench",
            "Eight years of AXP. Two divisions passed. The exam guides on the shelf have a thin layer of dust. You're good at the work. The exam isn't the work. You stop scheduling sittings.",
            "Ten years on, you're a senior drafter at the firm where you trained. The juniors come to you with detail questions and you answer them in two sentences. Your name isn't on the door. The drawings are still yours."),
        Ending("graceful_retirement", "The Last Tuesday",
            "You finish the redline set, save the file, and turn off the monitor. You sit at the desk for a moment longer than usual. Then you stand up, take your jacket, and walk out into the parking lot. The keys go in the envelope on Monday.",
            "Ten years on, you garden. Three of the buildings you designed are still standing exactly as you drew them. One was demolished. Two were renovated by people you'll never meet. The work was the work. It was enough."),
        Ending("gold_medal", "AIA Gold Medal",
            "The phone rings on a Tuesday. The voice on the other end is the AIA President. 'On behalf of the Board of Directors, it is my honor to inform you...' You sit on the bottom step of your front porch for a long time afterward.",
            "Ten years on, your face is the one young architects describe when they're asked who they hope to be like. The Gold Medal is on a shelf in your office above a photograph of your first studio crit. The two are the same person.", true),
        Ending("boney_award", "The Boney Spirit of Fellowship",
            "The College of Fellows annual meeting. Two hundred Fellows in folding chairs. The Chancellor reads a name. It's yours. The room rises. The Boney Award isn't for the work — it's for the years you spent teaching the next ones to do the work too.",
            "Ten years on, three of the candidates you sponsored sit on the Fellowship Jury themselves. They send you a card every February. You wrote on the inside of the medal box: 'this is the part that mattered.'", true),
        Ending("firm_emeritus", "Founding Partner Emeritus",
            "The buy-sell agreement closes on a Friday. Your name stays on the door — 'founding partner emeritus' in smaller letters under your successors. The keys go in an envelope. You walk out the front you designed thirty years ago.",
            "Ten years on, the firm has won twice as many awards as it did under your name alone. You consult one day a week and spend the rest in the garden. The phone rings less. The work continues without you. That was the point.", true),
        Ending("teaching", "Tenure",
            "You found that you'd rather build students than buildings. The studio you teach is the one you wish you'd had.",
            "Ten years on, your former students send you postcards from their own firms. One of them just made FAIA. You framed the postcard."),
    )

    /**
     * Eighteen practice questions, three for each of the six divisions PCM, PJM, PA, PPD, PDD and
     * CE. The integer after the options is a zero-based index into that option list, so reordering
     * the options means moving the index too. For example, the efficiency question uses 1 to pick
     * "92.5%", because 18500 / 20000 = 0.925. The egress question uses 2 to pick "3". Every option
     * list here has four entries, so valid indexes run from 0 to 3. The final string explains the
     * answer and is separate from the index.
     */
    val areQuestions = listOf(
        AreQuestion(AreDivision.PCM,
            "An architect is approached to design a project for a relative at a steep discount. What is the FIRST thing the architect should do?",
            listOf("Decline the project entirely", "Disclose the relationship in writing and proceed with a clear scope and fee", "Accept and skip the written agreement to save on overhead", "Refer the relative to a competitor"),
            1, "AIA Code of Ethics requires disclosure of conflicts; a written agreement protects both parties."),
        AreQuestion(AreDivision.PCM,
            "Which insurance type protects an architect against claims arising from negligent professional services?",
            listOf("General liability", "Workers' compensation", "Professional liability (E&O)", "Property insurance"),
            2, "Errors & Omissions / professional liability is the policy that responds to professional negligence claims."),
        AreQuestion(AreDivision.PCM,
            "A small firm wants to grow without taking on debt. Which is the SAFEST path?",
            listOf("Aggressively underbid larger firms", "Reinvest profit and hire one role at a time as workload sustains it", "Take on a single huge fixed-fee project", "Stop carrying liability insurance to free up cash"),
            1, "Sustainable growth is funded by retained earnings tied to actual sustained workload."),
        AreQuestion(AreDivision.PJM,
            "During CDs the owner asks for a major program change. What should the architect do FIRST?",
            listOf("Quietly absorb the change", "Issue a change order to the contractor", "Notify the owner in writing that the change requires additional services and a revised schedule", "Stop work until the owner pays more"),
            2, "Scope changes trigger an additional services request — in writing — before doing the work."),
        AreQuestion(AreDivision.PJM,
            "Which delivery method has the architect holding contracts with consultants and the owner holding the contractor contract?",
            listOf("Design-build", "Design-bid-build (CMa or DBB)", "Integrated Project Delivery (IPD)", "Construction management at risk only"),
            1, "In DBB the owner holds separate contracts: one with the architect (who subcontracts consultants) and one with the contractor."),
        AreQuestion(AreDivision.PJM,
            "An RFI from the contractor reveals an error in the drawings. What is the architect's responsibility?",
            listOf("Bill the contractor for the RFI response", "Issue an ASI or other clarification at no cost and document the issue", "Ignore the RFI", "Blame the consultant publicly"),
            1, "Architect-originated errors are corrected via ASI/clarification without additional cost; document for QA/QC and PL records."),
        AreQuestion(AreDivision.PA,
            "During programming you discover the site is in a 100-year floodplain. What is the MOST important next step?",
            listOf("Ignore it; the client wants to build there", "Coordinate with civil and review FEMA + local ordinances before fixing the program", "Raise the entire site by 10 feet", "Recommend abandoning the project"),
            1, "Site constraints are validated against authorities-having-jurisdiction before program is finalized."),
        AreQuestion(AreDivision.PA,
            "A client gives a target gross area of 20,000 sf. Net assignable comes out to 18,500 sf. What is the efficiency?",
            listOf("80%", "92.5%", "108%", "Cannot be determined"),
            1, "Efficiency = net / gross. 18500 / 20000 = 0.925 = 92.5%."),
        AreQuestion(AreDivision.PA,
            "Which document captures the client's needs, goals, constraints, and required spaces at the start of a project?",
            listOf("Schematic design package", "Architectural program", "Construction documents", "Project manual"),
            1, "The architectural program is the deliverable of the Programming & Analysis phase."),
        AreQuestion(AreDivision.PPD,
            "An assembly occupancy of 600 people requires how many means of egress, at minimum?",
            listOf("1", "2", "3", "4"),
            2, "IBC Table 1006.2.1 / 1006.3.3: occupant loads above 500 require at least 3 means of egress."),
        AreQuestion(AreDivision.PPD,
            "Which strategy MOST reduces summer cooling load on a south-facing facade in the northern hemisphere?",
            listOf("Vertical fins", "Horizontal overhangs sized to the summer sun angle", "Triple glazing only", "Dark masonry walls"),
            1, "South-facing summer sun is high; horizontal overhangs cut it while still admitting low winter sun."),
        AreQuestion(AreDivision.PPD,
            "Which structural system spans the LONGEST distance most efficiently for a clear-span auditorium?",
            listOf("Wood platform framing", "Steel long-span trusses", "CMU bearing walls", "Light-gauge steel studs"),
            1, "Long clear spans are typically achieved with steel trusses or girders."),
        AreQuestion(AreDivision.PDD,
            "An exterior wall assembly fails its hygrothermal review for condensation. The MOST likely fix is to:",
            listOf("Move the vapor retarder to the warm side of the insulation", "Add more interior finishes", "Remove the air barrier", "Use thinner insulation"),
            0, "Condensation is controlled by placing the vapor retarder on the warm side of the assembly."),
        AreQuestion(AreDivision.PDD,
            "Which CSI MasterFormat division covers concrete?",
            listOf("Division 03", "Division 05", "Division 09", "Division 23"),
            0, "Division 03 = Concrete. (05 = Metals, 09 = Finishes, 23 = HVAC.)"),
        AreQuestion(AreDivision.PDD,
            "A specification says 'or equal.' What does this give the architect?",
            listOf("No control; contractor picks anything", "The right to review and approve substitutions against the basis of design", "A guarantee the substitution will be cheaper", "Permission to skip submittals"),
            1, "'Or equal' substitution requests must be reviewed by the architect against performance criteria."),
        AreQuestion(AreDivision.CE,
            "Who is responsible for means and methods of construction?",
            listOf("Architect", "Owner", "Contractor", "Building official"),
            2, "Means, methods, sequences, and site safety are the contractor's responsibility under standard AIA agreements."),
        AreQuestion(AreDivision.CE,
            "A contractor submits a payment application. What does the architect's certification represent?",
            listOf("That the work is perfect", "That, to the best of the architect's knowledge, the work has progressed as indicated and the amount is due", "That the contractor has no liens", "That the owner must pay regardless of disputes"),
            1, "AIA G702 certification is the architect's professional judgment on progress, not a guarantee."),
        AreQuestion(AreDivision.CE,
            "Substantial completion is BEST defined as:",
            listOf("All punch-list items complete", "Final payment has been made", "The project is sufficiently complete so the owner can occupy or use it for its intended purpose", "The certificate of occupancy has been recorded for 30 days"),
            2, "Substantial completion is the milestone where the owner can use the work for its intended purpose."),
    )

    // ---------------- EVENTS ----------------
    val events = listOf(
        // SCHOOL — scripted entry
        GameEvent("school_intro", "Welcome to Studio",
            "Day one. The studio smells like trace paper and burnt coffee. Your desk is between someone who's been here all night and someone who hasn't shown up yet.",
            listOf(
                GameChoice("Introduce yourself to everyone", deltas = mapOf("network" to 2, "communication" to 1, "energy" to -5)),
                GameChoice("Set up quietly and start sketching", deltas = mapOf("design" to 2, "confidence" to 1)),
            ), tags = setOf("school", "scripted")),

        // SCHOOL — all-nighter
        GameEvent("school_allnighter", "All-Nighter Crew",
            "It's 1am. Half the studio is ordering pizza and 'just taking a break.' Your model needs another four hours either way.",
            listOf(
                GameChoice("Stay with the crew — solidarity", deltas = mapOf("energy" to -20, "stress" to 10, "network" to 3, "design" to 2)),
                GameChoice("Pack up, go home, finish early tomorrow", deltas = mapOf("energy" to 5, "design" to 1, "reputation" to -1)),
                GameChoice("Slip into the back room and grind alone", deltas = mapOf("design" to 5, "energy" to -15, "stress" to 5, "confidence" to 2)),
            ), tags = setOf("school", "random")),

        // SCHOOL — crit
        GameEvent("school_crit", "Pin-Up Crit",
            "Three reviewers, two minutes per project, one of them already looks bored. They glance at your boards.",
            listOf(
                GameChoice("Walk them through your concept clearly", deltas = mapOf("design" to 3, "communication" to 3, "portfolio" to 5, "confidence" to 5)),
                GameChoice("Mumble through it and hope", deltas = mapOf("design" to 1, "confidence" to -5, "stress" to 5)),
                GameChoice("Push back when they nitpick", deltas = mapOf("voice" to 5, "reputation" to 2, "stress" to 3)),
            ), tags = setOf("school", "random")),

        // MICROAGGRESSION — SCHOOL: assumed group role
        GameEvent("micro_takenotes", "We Just Assumed",
            "First group meeting. The professor scans the table, finds you, and says 'and YOU can take notes for us today, can't you, sweetie?'",
            listOf(
                GameChoice("Smile and take the notes", deltas = mapOf("voice" to -5, "confidence" to -3, "stress" to 5), addFlag = "swallowed_it"),
                GameChoice("'Actually, I'd love to lead the design discussion instead.' (Voice 35)", deltas = mapOf("voice" to 8, "confidence" to 5, "communication" to 2), addFlag = "spoke_up", requires = { it.voice >= 35 }),
                GameChoice("Make a joke and pivot away", deltas = mapOf("confidence" to 2, "voice" to 1, "whimsy" to 3)),
            ), tags = setOf("microaggression", "school", "any")),

        // MICROAGGRESSION — INTERNSHIP: mistaken for staff
        GameEvent("micro_delivery", "Open House",
            "At the firm's open house a guest hands you a coat and asks where the bathroom is. They think you work the cloakroom.",
            listOf(
                GameChoice("Take the coat. Say nothing.", deltas = mapOf("voice" to -5, "confidence" to -5, "stress" to 5)),
                GameChoice("Hand it back: 'I'm one of the architects on the building you're standing in.' (Voice 50)", deltas = mapOf("voice" to 10, "reputation" to 3, "confidence" to 5), requires = { it.voice >= 50 }),
                GameChoice("Direct them to the bathroom warmly, then introduce yourself as the project architect (Comm 30)", deltas = mapOf("voice" to 5, "communication" to 3, "network" to 2, "confidence" to 3), requires = { it.communication >= 30 }),
            ), tags = setOf("microaggression", "internship", "career")),

        // MICROAGGRESSION — INTERNSHIP: re-credited idea
        GameEvent("micro_credit", "Whose Idea Was It",
            "In the meeting your idea about the courtyard gets re-credited to the loud guy across the table. The PM nods at him.",
            listOf(
                GameChoice("Let it slide. Pick your battles.", deltas = mapOf("voice" to -3, "confidence" to -3)),
                GameChoice("'Right, that was the idea I sent out Tuesday — glad it landed.' (Voice 45)", deltas = mapOf("voice" to 7, "reputation" to 2, "communication" to 2), requires = { it.voice >= 45 }),
                GameChoice("Document it in writing and follow up after (Mgmt 25)", deltas = mapOf("voice" to 4, "management" to 2, "stress" to 2), requires = { it.management >= 25 }),
            ), tags = setOf("microaggression", "internship", "axp", "career")),

        // SHARED — The Hoodie, The Printer
        GameEvent("hoodie", "The Hoodie",
            "Thrift store, 8 dollars, perfect black hoodie. In the inside pocket: a folded napkin, a phone number, and the initials 'F.G.' You know exactly whose initials those are.",
            listOf(
                GameChoice("Call the number (Voice 30)", deltas = mapOf("network" to 5, "stress" to 5, "whimsy" to 5), addFlag = "atelier_unlocked", requires = { it.voice >= 30 }),
                GameChoice("Don't call. Wear the hoodie. Feel mysterious.", deltas = mapOf("confidence" to 3, "whimsy" to 8)),
                GameChoice("Frame the napkin. Never call.", deltas = mapOf("whimsy" to 10, "confidence" to 2)),
            ), tags = setOf("whimsy", "hoodie", "any")),

        GameEvent("printer", "The Plotter Betrayal",
            "The large-format plotter jams thirty minutes before pin-up. Six people in line behind you, all equally panicked. The IT guy is in a meeting until noon. Your sheets are crumpled in the rollers.",
            listOf(
                GameChoice("Hand-draw a replacement on bumwad (Design 25)", deltas = mapOf("design" to 4, "stress" to 8, "energy" to -10, "portfolio" to 3, "confidence" to 3), addFlag = "drew_by_hand", requires = { it.design >= 25 }),
                GameChoice("Fix the plotter yourself (Technical 25)", deltas = mapOf("technical" to 3, "stress" to 5, "network" to 5, "reputation" to 2), addFlag = "plotter_hero", requires = { it.technical >= 25 }),
                GameChoice("Kick it. Like always.", deltas = mapOf("stress" to 12, "portfolio" to -5, "design" to -2), addFlag = "broken_plotter"),
                GameChoice("Present without that drawing", deltas = mapOf("portfolio" to -3, "confidence" to -3, "stress" to 4)),
            ), tags = setOf("school", "studio")),

        // WHIMSY — random encounters
        GameEvent("iguana", "The Iguana Has Notes",
            "A repeat client brings their emotional support iguana to every meeting. Today the iguana is making prolonged eye contact with your facade rendering.",
            listOf(
                GameChoice("Address the iguana directly: 'Your thoughts?'", deltas = mapOf("whimsy" to 8, "communication" to 2, "reputation" to 2)),
                GameChoice("Pretend the iguana isn't there", deltas = mapOf("stress" to 3)),
                GameChoice("Adjust the facade based on the iguana's vibe (Whimsy 30)", deltas = mapOf("whimsy" to 12, "design" to 3), requires = { it.whimsy >= 30 }),
            ), tags = setOf("whimsy", "career")),

        // OFF-RAMPS
        GameEvent("gc_offer", "The GC's Offer",
            "A general contractor you worked with on a coordination call calls you up. 'We need a project manager. Six figures, company truck, no overtime, you'd be running real jobs in 90 days. What do you say?'",
            listOf(
                GameChoice("Take the offer. Honestly, you've earned a life.", triggerEnding = "construction_pm"),
                GameChoice("Decline. You came this far for a reason. (Confidence 35)", deltas = mapOf("confidence" to 5, "stress" to 3), requires = { it.confidence >= 35 }),
                GameChoice("Counter: 'Let me think about it.' (Business 25)", deltas = mapOf("stress" to 2), addFlag = "gc_pending", requires = { it.business >= 25 }),
            ), tags = setOf("offramp", "internship", "axp")),

        GameEvent("ahj_offer", "An Offer from the AHJ",
            "After your third ARE retake the building department reaches out. 'We saw you know the code cold. Plan reviewer, full benefits, pension, no clients. Interested?'",
            listOf(
                GameChoice("Accept. Honestly, this fits.", triggerEnding = "plan_reviewer"),
                GameChoice("Politely decline; one more shot at the ARE", deltas = mapOf("confidence" to 3, "stress" to 5)),
            ), tags = setOf("offramp", "ahj")),

        GameEvent("ahj_inspector", "Code Inspector Pitch",
            "An old professor's friend at the city offers you a code inspector role. 'You'd be telling architects they're wrong for a living.'",
            listOf(
                GameChoice("Sign me up.", triggerEnding = "code_inspector"),
                GameChoice("Tempting. But not yet.", deltas = mapOf("confidence" to 3)),
            ), tags = setOf("offramp", "ahj")),

        GameEvent("burnout_event", "The Quiet Morning",
            "You sit down at the desk. You open the laptop. You close the laptop. You sit there for forty minutes. Your hands won't open the file.",
            listOf(
                GameChoice("Hand in notice. Book a flight to Lisbon.", triggerEnding = "burnout"),
                GameChoice("Take a real sabbatical and come back", deltas = mapOf("burnout" to -30, "stress" to -30, "energy" to 30, "money" to -2000)),
            ), tags = setOf("burnout", "any"), requires = { it.stats.burnout >= 80 }),

        // ---------- FAIA NUDGES ----------
        GameEvent("faia_nudge_peer", "Coffee with Margaret",
            "Margaret stirs her coffee for a long second and then says it. 'You've been doing this what, eleven years? You should think about Fellowship. I'm serious. The deadline's in May.'",
            listOf(
                GameChoice("'Maybe. Not yet.'", deltas = mapOf("confidence" to 2, "stress" to 2)),
                GameChoice("'I've been thinking about it actually.'", deltas = mapOf("confidence" to 3, "voice" to 2), addFlag = "faia_considering"),
                GameChoice("'I don't have the AIA service hours.'", deltas = mapOf("aia" to 1, "stress" to 3)),
            ), tags = setOf("career", "faia"), requires = { false }),

        GameEvent("faia_nudge_principal", "The Principal Asks",
            "Your firm's principal pulls you aside. 'I've been meaning to mention. I think you should put in for FAIA this cycle. The firm will sponsor the fee. I'd write your design letter myself.'",
            listOf(
                GameChoice("'Thank you. Let me think about it.'", deltas = mapOf("confidence" to 4, "reputation" to 2), addFlag = "faia_principal_offered"),
                GameChoice("'I'm not ready yet.'", deltas = mapOf("confidence" to -2, "stress" to 4)),
            ), tags = setOf("career", "faia"), requires = { false }),

        GameEvent("faia_nudge_fellow", "A Letter from a Fellow",
            "An envelope arrives. Heavy stock. The return address is a name you've only ever read on the masthead of a journal. Inside, two handwritten paragraphs. The last line: 'It's time. The profession needs your file in front of the jury. — F.'",
            listOf(
                GameChoice("Write back the same day", deltas = mapOf("voice" to 4, "reputation" to 4, "faia" to 6, "confidence" to 5), addFlag = "faia_fellow_endorsed"),
                GameChoice("Frame the letter and sit with it", deltas = mapOf("confidence" to 3, "whimsy" to 3), addFlag = "faia_fellow_endorsed"),
            ), tags = setOf("career", "faia"), requires = { false }),

        GameEvent("faia_denied", "The Letter from the Jury",
            "The envelope is thinner than you wanted it to be. 'After careful consideration, the Jury of Fellows has not advanced your nomination this cycle.' There's a paragraph of feedback. Service is mentioned. So is sustained body of work. The cycle reopens next year.",
            listOf(
                GameChoice("File it. Get back to work.", deltas = mapOf("confidence" to -4, "stress" to 6, "burnout" to 3), addFlag = "faia_denied_once"),
                GameChoice("'I'll be back. With more.'", deltas = mapOf("voice" to 3, "confidence" to 2, "burnout" to 4), addFlag = "faia_denied_resolved"),
            ), tags = setOf("career", "faia"), requires = { false }),

        // ---------- BOOK DEADLINE MISS ----------
        GameEvent("book_deadline_miss", "Email from the Editor",
            "Your editor's email is polite. 'Checking in on the manuscript. We had you on the spring list. Should I move you to fall?' The subtext is the part you can't stop re-reading. You haven't opened the document in five months. Maybe six.",
            listOf(
                GameChoice("'I'm still doing this. Chapters by next month.'", deltas = mapOf("stress" to 10, "burnout" to 4, "voice" to 2), addFlag = "book_recommitted"),
                GameChoice("'Move me to fall. I need more time.'", deltas = mapOf("stress" to 5)),
                GameChoice("'I need to pull the plug. I can't finish this right now.'", deltas = mapOf("confidence" to -8, "stress" to -15), addFlag = "book_abandoned"),
            ), tags = setOf("career", "book", "any"), requires = {
                it.has("book_in_progress") && !it.has("book_complete") &&
                !it.has("fired:book_deadline_miss") &&
                it.calendar.absoluteMonth - it.bookLastProgressMonth >= 6
            }),

        // ---------- POST-FAIA ARC ----------
        GameEvent("post_faia_keynote_invite", "The First Keynote",
            "Two months after the elevation, your inbox starts to feel different. An invitation from a regional AIA conference: forty-minute opening keynote, all expenses covered. They want you because of the medal. It's the first time the medal has DONE anything for you.",
            listOf(
                GameChoice("Accept. Write something honest.", deltas = mapOf("voice" to 4, "reputation" to 4, "communication" to 3, "stress" to 6)),
                GameChoice("Decline politely. Stay at the desk.", deltas = mapOf("confidence" to -1, "stress" to -2)),
            ), tags = setOf("career", "faia", "post_faia"), requires = {
                it.has("is_faia") &&
                !it.has("fired:post_faia_keynote_invite")
            }),

        GameEvent("post_faia_jury_invite", "Letter from the Chancellor",
            "An envelope from the College of Fellows. Inside, a single page asking if you'd serve on the Fellowship Jury this cycle. Three days in February. Nine Fellows in a hotel ballroom reading binders. The honor is the work.",
            listOf(
                GameChoice("Yes. It's owed.", deltas = mapOf("aia" to 8, "reputation" to 3), addFlag = "jury_invited"),
                GameChoice("Not this year.", deltas = mapOf("stress" to -3)),
            ), tags = setOf("career", "faia", "post_faia"), requires = {
                it.has("is_faia") && it.calendar.absoluteMonth - (it.eventRecency.values.maxOrNull() ?: 0) >= 24 && !it.has("fired:post_faia_jury_invite")
            }),

        GameEvent("post_faia_boney_whisper", "The Boney Whisper",
            "Margaret pulls you aside at a chapter dinner. 'I've been on the Boney committee three years. I'm not supposed to tell you this. Your name came up. Twice. Keep doing what you're doing.' She walks back to her table and doesn't look at you again all night.",
            listOf(
                GameChoice("Pretend you didn't hear", deltas = mapOf("confidence" to 5, "voice" to 2)),
                GameChoice("Step it up. The work isn't done.", deltas = mapOf("aia" to 6, "stress" to 4), addFlag = "boney_whispered"),
            ), tags = setOf("career", "faia", "post_faia"), requires = {
                it.has("is_faia") && it.flags.count { f -> f.startsWith("sponsored_count_") } >= 3 &&
                it.flags.count { f -> f.startsWith("jury_served_") } >= 2 &&
                !it.has("fired:post_faia_boney_whisper")
            }),

        GameEvent("post_faia_gold_medal_whisper", "The Gold Medal Question",
            "Leon shows up at your office unannounced. He's holding a magazine. Page open to a profile of last year's Gold Medal recipient. He sets it on your desk. 'Two of us on the nominating committee mentioned your name this year. I'm telling you so you don't faint when the call comes. Or so you can be ready when it doesn't.'",
            listOf(
                GameChoice("'Tell me what to do.'", deltas = mapOf("voice" to 4, "reputation" to 4, "stress" to 6), addFlag = "gold_medal_candidate"),
                GameChoice("'I'm not ready for that.'", deltas = mapOf("confidence" to -2, "stress" to -3)),
            ), tags = setOf("career", "faia", "post_faia"), requires = {
                it.has("is_faia") && it.stats.reputation >= 70 &&
                it.stats.faiaPoints >= 80 &&
                it.accomplishmentLog.count { acc -> acc.weight >= 4 } >= 6 &&
                !it.has("fired:post_faia_gold_medal_whisper")
            }),

        // ---------- ALEX (partner relationship) ----------
        GameEvent("alex_meet", "Gallery Opening",
            "A friend dragged you to an opening on a Thursday. You're standing in front of a wall of black-and-white photographs of empty parking garages. Someone next to you says: 'Honestly? I find these kind of beautiful.' You turn. They smile. Their name is Alex. They aren't an architect.",
            listOf(
                GameChoice("Talk about the photographs", deltas = mapOf("network" to 2, "whimsy" to 3, "stress" to -3), addFlag = "alex_met"),
                GameChoice("Ask for their number", deltas = mapOf("confidence" to 3, "voice" to 2, "stress" to -2), addFlag = "alex_dating"),
                GameChoice("Smile politely and walk away", deltas = mapOf("stress" to 2)),
            ), tags = setOf("romantic", "axp", "career", "any"), requires = {
                (it.stage == Stage.AXP_ARE || it.stage == Stage.CAREER) &&
                !it.has("fired:alex_meet") &&
                it.calendar.absoluteMonth % 7 == 0
            }),

        GameEvent("alex_strain", "The Conversation",
            "You haven't been home before midnight in three weeks. Alex sets a plate down in front of you and says: 'I need to ask you something. Is this what we're going to be?' Their voice isn't angry. That's the worst part.",
            listOf(
                GameChoice("Promise to slow down. Mean it.", deltas = mapOf("burnout" to -8, "stress" to -5, "energy" to 5), addFlag = "alex_promised"),
                GameChoice("'I have to finish the AREs first.'", deltas = mapOf("stress" to 8, "confidence" to -3), addFlag = "alex_strained"),
                GameChoice("'I don't know if I can.'", deltas = mapOf("stress" to -10, "burnout" to -5, "voice" to 2, "network" to -3), addFlag = "alex_breakup"),
            ), tags = setOf("romantic", "axp", "career"), requires = {
                it.has("alex_dating") && (it.stats.stress >= 60 || it.stats.burnout >= 50) && !it.has("fired:alex_strain")
            }),

        // ---------- OFF-RAMPS ----------
        GameEvent("reverse_reciprocity_wall", "The Wall",
            "A great project lands in your inbox — but it's in a NAAB-strict state. Your experience-only license doesn't transfer. The reciprocity board wants a degree you never earned. They'll accept the NCARB Education Alternative — six years of additional documented experience reviewed by a national panel — but the project starts in three months.",
            listOf(
                GameChoice("Start the NCARB Education Alternative now", deltas = mapOf("stress" to 8, "money" to -500), addFlag = "ncarb_ea_started"),
                GameChoice("Pass on the project. Stay in your jurisdiction.", deltas = mapOf("confidence" to -3, "stress" to 4)),
                GameChoice("Partner with a locally-licensed architect (Network 20)", deltas = mapOf("network" to -5, "confidence" to 2), requires = { it.network >= 20 }),
            ), tags = setOf("offramp", "career", "any"), requires = {
                it.has("experience_only") && it.stage == Stage.CAREER &&
                !it.has("fired:reverse_reciprocity_wall")
            }),

        GameEvent("dropout_pivot", "The Other Path",
            "You're failing studio. The faculty already had the conversation about you. Your jurisdiction allows experience-only licensure — you can drop out, log the AXP hours through a real firm, and still sit the AREs in eight years. It's a longer road. It's a road.",
            listOf(
                GameChoice("Drop out. Bet on the experience track.", deltas = mapOf("stress" to -10, "burnout" to -8, "money" to 200), addFlag = "experience_only"),
                GameChoice("Stay. Grind through. The degree matters.", deltas = mapOf("stress" to 5, "confidence" to 3)),
            ), tags = setOf("offramp", "school"), requires = {
                it.stage == Stage.SCHOOL && (it.jurisdiction == "CA" || it.jurisdiction == "NY") &&
                (it.stats.gpa < 22 || it.stats.burnout >= 60)
            }),

        GameEvent("eviction_event", "Final Notice",
            "The landlord's note on the door isn't friendly anymore. The bank app shows red.",
            listOf(
                GameChoice("Move home, freelance Revit, start the YouTube", triggerEnding = "eviction"),
                GameChoice("Pawn the iPad, cut every expense, push through", deltas = mapOf("money" to 400, "stress" to 15, "confidence" to -3)),
            ), tags = setOf("broke", "any"), requires = { it.stats.money < 0 }),

        // ---------------- STUDIO RANDOM ----------------
        GameEvent("model_collapse_3am", "The 3 A.M. Model Collapse",
            "Your model is pinned to the wall. You are the last one to see it before the 8 a.m. crit. The base joints failed sometime between 3 and 7 a.m. Glue gave out. You have five hours.",
            listOf(
                GameChoice("Rebuild from scratch", deltas = mapOf("portfolio" to 4, "energy" to -25, "stress" to 15, "confidence" to 3)),
                GameChoice("Hot-glue the wreckage and pray", deltas = mapOf("portfolio" to -2, "stress" to 8, "energy" to -5)),
                GameChoice("Present drawings only — sell the concept verbally (Comm 25)", deltas = mapOf("communication" to 4, "voice" to 3, "stress" to 6, "portfolio" to -1), requires = { it.communication >= 25 }),
            ), tags = setOf("school", "studio")),

        GameEvent("brutal_guest_critic", "The Brutal Guest Critic",
            "A visiting starchitect tears your concept apart in front of everyone. Twenty classmates watching. Their face registers boredom. The room goes silent.",
            listOf(
                GameChoice("Defend your position, calmly (Voice 35)", deltas = mapOf("voice" to 6, "communication" to 3, "reputation" to 2, "stress" to 8), requires = { it.voice >= 35 }),
                GameChoice("Accept gracefully and hold it in", deltas = mapOf("confidence" to -4, "stress" to 10, "burnout" to 3)),
                GameChoice("Bathroom breakdown after", deltas = mapOf("confidence" to -2, "stress" to -8, "burnout" to -2)),
            ), tags = setOf("school", "crit")),

        GameEvent("crit_comparison_trap", "The Comparison Trap",
            "The student before you presents a stunning project. Crisp basswood. Perfect drawings. The jury leans forward. You're next. Your confidence tanks before you open your mouth.",
            listOf(
                GameChoice("Push through — your project is different, not worse", deltas = mapOf("confidence" to -1, "communication" to 2, "design" to 1)),
                GameChoice("Let it shake you", deltas = mapOf("confidence" to -5, "portfolio" to -2, "stress" to 6)),
                GameChoice("Present YOUR idea with conviction (Confidence 30)", deltas = mapOf("voice" to 5, "communication" to 3, "confidence" to 3), requires = { it.confidence >= 30 }),
            ), tags = setOf("school", "crit")),

        GameEvent("xacto_incident", "The X-Acto Incident",
            "2 a.m. Your hand slips on the scale. A #11 blade opens your finger. Blood on the chipboard. You are three hours into a six-hour all-nighter.",
            listOf(
                GameChoice("ER for stitches", deltas = mapOf("money" to -150, "energy" to -10, "portfolio" to -3, "stress" to 4)),
                GameChoice("Bandage and keep cutting (Energy 30+)", deltas = mapOf("stress" to 5, "design" to 2, "reputation" to 1, "energy" to -8), requires = { it.energy >= 30 }),
                GameChoice("Call it a night, submit what you have", deltas = mapOf("portfolio" to -2, "energy" to 5)),
            ), tags = setOf("school", "studio")),

        GameEvent("trace_paper_avalanche", "The Trace Paper Avalanche",
            "A roll of trace paper unspools across the studio floor and knocks your classmate's model off the table. It shatters. Everyone sees it. They are looking at you.",
            listOf(
                GameChoice("Confess and help rebuild (Voice 25)", deltas = mapOf("reputation" to 3, "network" to 2, "energy" to -10), requires = { it.voice >= 25 }),
                GameChoice("Stay quiet", deltas = mapOf("stress" to 8, "confidence" to -3), addFlag = "guilty_silence"),
                GameChoice("Blame the placement of the roll", deltas = mapOf("reputation" to -4, "voice" to -2, "stress" to 5)),
            ), tags = setOf("school", "studio")),

        // ---------------- MICROAGGRESSIONS ----------------
        GameEvent("youre_so_articulate", "\"You're So Articulate\"",
            "A guest critic finishes your presentation and beams: \"You're so articulate!\" The surprise in the compliment is louder than the words. Half the room hears it. Half pretends not to.",
            listOf(
                GameChoice("Smile, thank them, move on", deltas = mapOf("voice" to -3, "confidence" to -2, "stress" to 6), addFlag = "swallowed_articulate"),
                GameChoice("\"I'm gonna ask you what you mean by that.\" (Voice 40)", deltas = mapOf("voice" to 9, "communication" to 3, "reputation" to 2, "stress" to 5), requires = { it.voice >= 40 }),
                GameChoice("Vent to a friend who gets it later", deltas = mapOf("network" to 3, "stress" to -5, "voice" to 1)),
            ), tags = setOf("microaggression", "school", "internship", "axp", "career")),

        GameEvent("bold_vs_aggressive", "Bold vs. Aggressive",
            "The guest critic calls your design approach \"aggressive.\" The student before you — same approach, different race — was \"bold.\" You notice. Your studiomate notices. The critic does not.",
            listOf(
                GameChoice("Let it go. Save your energy.", deltas = mapOf("confidence" to -2, "stress" to 5, "voice" to -2)),
                GameChoice("\"Can you clarify the distinction for me?\" (Voice 35)", deltas = mapOf("voice" to 8, "communication" to 3, "stress" to 6, "reputation" to 1), requires = { it.voice >= 35 }),
                GameChoice("Document it. Add it to the list. (Mgmt 25)", deltas = mapOf("voice" to 4, "management" to 1, "stress" to 3), addFlag = "keeping_receipts", requires = { it.management >= 25 }),
                GameChoice("Vent to friends who get it", deltas = mapOf("network" to 3, "stress" to -4, "voice" to 1)),
            ), tags = setOf("microaggression", "crit", "school", "internship")),

        GameEvent("group_project_assumption", "The Group Project Assumption",
            "Your team forms in the first five minutes. The loudest one looks at you and says: \"You can take notes and build the model — we'll handle the design thinking.\"",
            listOf(
                GameChoice("Smile and take the role", deltas = mapOf("voice" to -5, "confidence" to -3, "stress" to 6), addFlag = "ate_it"),
                GameChoice("\"Actually, I'd love to lead the design discussion.\"", deltas = mapOf("voice" to 8, "design" to 2, "confidence" to 4, "communication" to 2)),
                GameChoice("Make a joke and pivot the conversation", deltas = mapOf("voice" to 2, "whimsy" to 3, "communication" to 1)),
            ), tags = setOf("microaggression", "school")),

        // ---------------- SCHOOL/FINANCIAL EVENTS ----------------
        GameEvent("scholarship_cliff", "The Scholarship Cliff",
            "Your GPA dropped below 3.5 last semester. The scholarship office sent the email today. Ten thousand dollars a year — gone. The vicious cycle starts here.",
            listOf(
                GameChoice("Take out loans to cover it", deltas = mapOf("money" to 5000, "stress" to 12, "burnout" to 4), addFlag = "in_debt_loans"),
                GameChoice("Pick up extra shifts", deltas = mapOf("money" to 600, "energy" to -20, "stress" to 10, "burnout" to 6)),
                GameChoice("Appeal the decision in person", deltas = mapOf("voice" to 4, "stress" to 6, "communication" to 2)),
            ), tags = setOf("school"), requires = { it.calendar.year >= 2 && !it.has("fired:scholarship_cliff") }),

        GameEvent("the_only_one", "The Only One",
            "You count the studio. Twenty-five seats. You are the only one of you. It is not the first time you have noticed. It is the first time today.",
            listOf(
                GameChoice("Carry it. Like always.", deltas = mapOf("stress" to 4, "voice" to -1, "burnout" to 2)),
                GameChoice("Reach out to the one BIPOC group on campus", deltas = mapOf("network" to 5, "voice" to 4, "confidence" to 3)),
                GameChoice("Call your mother on the walk home", deltas = mapOf("stress" to -6, "confidence" to 2, "voice" to 1)),
            ), tags = setOf("microaggression", "school", "internship")),

        GameEvent("first_gen_gap", "First-Gen Gap",
            "Studio is talking about summer plans. Everyone interned at \"my dad's friend's firm.\" One was at SOM. One was in Copenhagen. You worked at Target. No one asks about your summer.",
            listOf(
                GameChoice("Mention Target with pride", deltas = mapOf("voice" to 5, "confidence" to 3, "reputation" to -1)),
                GameChoice("Stay quiet, change the subject", deltas = mapOf("voice" to -2, "stress" to 5)),
                GameChoice("Find the other first-gen kid in the room", deltas = mapOf("network" to 4, "confidence" to 3, "voice" to 2)),
            ), tags = setOf("school", "microaggression")),

        GameEvent("study_abroad_fork", "Rome",
            "Accepted to the Rome program. Your classmates are already planning their Eurotrip Instagram. The cost stings: airfare, housing abroad, program fees on top of tuition. You are forty thousand in debt already.",
            listOf(
                GameChoice("Go to Rome", deltas = mapOf("money" to -3500, "design" to 6, "network" to 3, "portfolio" to 5, "whimsy" to 4)),
                GameChoice("Stay behind, work the summer", deltas = mapOf("money" to 1800, "confidence" to -3, "stress" to 4, "voice" to 1)),
                GameChoice("Apply for the travel scholarship", deltas = mapOf("communication" to 2, "stress" to 4), addFlag = "scholarship_applied"),
            ), tags = setOf("school"), requires = { it.calendar.year >= 2 }),

        GameEvent("gate_review", "The Gate Review",
            "End of Year 2. Faculty line up your work alongside ninety classmates. Red dot stickers appear. Red = deficient. The class shrinks to sixty in real time. You wait for the dots.",
            listOf(
                GameChoice("PASS — your work has no red dots", deltas = mapOf("confidence" to 8, "stress" to -8, "reputation" to 3), addFlag = "passed_gate"),
                GameChoice("BORDERLINE — advisor pulls you aside", deltas = mapOf("confidence" to -2, "stress" to 6, "voice" to 1), addFlag = "borderline_gate"),
            ), tags = setOf("school", "milestone"), requires = { it.calendar.year >= 2 && !it.has("fired:gate_review") }),

        // ---------------- INTERNSHIP ----------------
        GameEvent("revit_reckoning", "The Revit Reckoning",
            "First day at the firm. Your PM slides a laptop over: \"Open this Revit model and update the door schedule.\" You chose Rhino in school because Revit \"isn't cool.\" The cursor blinks at you.",
            listOf(
                GameChoice("Admit it, ask for help", deltas = mapOf("technical" to 4, "voice" to 3, "reputation" to -1, "stress" to 4)),
                GameChoice("Bluff. Open YouTube under the desk.", deltas = mapOf("technical" to 2, "stress" to 12, "burnout" to 3)),
                GameChoice("Stay until 11 p.m. teaching yourself", deltas = mapOf("technical" to 5, "energy" to -20, "burnout" to 5)),
            ), tags = setOf("internship", "axp")),

        // ---------------- AXP ----------------
        GameEvent("scope_creep", "Scope Creep",
            "Mid-construction, the client asks: \"Can we add a third floor?\" Your project is already two hundred thousand over budget. Your PM's eye visibly twitches.",
            listOf(
                GameChoice("Calculate the real cost and present options", deltas = mapOf("management" to 4, "business" to 3, "reputation" to 3, "communication" to 2)),
                GameChoice("Escalate to the principal", deltas = mapOf("management" to 1, "reputation" to -2, "stress" to 4)),
                GameChoice("Panic and agree", deltas = mapOf("stress" to 12, "burnout" to 5, "money" to -100, "voice" to -3)),
            ), tags = setOf("axp", "career")),

        GameEvent("mentor_gap", "The Mentor Gap",
            "You notice the principal invites certain people to lunch every Friday. They all happen to look like him. You're never on the list. You realize you stopped expecting to be.",
            listOf(
                GameChoice("Ask the principal for fifteen minutes directly", deltas = mapOf("voice" to 6, "stress" to 5, "network" to 2)),
                GameChoice("Find a different mentor outside the firm", deltas = mapOf("network" to 4, "confidence" to 2, "voice" to 2)),
                GameChoice("Assume it isn't personal", deltas = mapOf("voice" to -3, "stress" to 4, "burnout" to 2)),
            ), tags = setOf("microaggression", "internship", "axp", "career")),
    )
}
