package com.example.architectgame

/**
 * Named-condition registry for the delayed consequence pipeline.
 *
 * Conditions registered here can be referenced by string ID from arc JSON:
 *   delayed.conditionId = "money_negative"
 *
 * [ContentValidator] reports every referenced conditionId that is missing
 * from this registry.
 *
 * If a conditionId is unknown at runtime the return value is `true` (fallback)
 * and a warning is printed.
 */
object ConsequenceConditions {

    /**
     * Keys are the only IDs that isKnown accepts. A conditionId used in arc JSON but missing here
     * is reported as an error by ContentValidator.
     */
    private val registry: Map<String, (GameState) -> Boolean> = buildMap {

        // ── Stage conditions ──────────────────────────────────────────────
        put("stage_at_least_internship") { s -> s.stage.ordinal >= Stage.INTERNSHIP.ordinal }
        // The "at_least" checks compare enum ordinals, so they depend on the declaration order of
        // Stage. Reordering Stage changes which stages match.
        put("stage_at_least_axp_are")    { s -> s.stage.ordinal >= Stage.AXP_ARE.ordinal }
        put("stage_at_least_career")     { s -> s.stage.ordinal >= Stage.CAREER.ordinal }
        put("stage_school")              { s -> s.stage == Stage.SCHOOL }
        put("stage_internship")          { s -> s.stage == Stage.INTERNSHIP }
        put("stage_axp_are")             { s -> s.stage == Stage.AXP_ARE }
        put("stage_career")              { s -> s.stage == Stage.CAREER }

        // ── Stat threshold conditions ─────────────────────────────────────
        put("money_negative")            { s -> s.stats.money < 0 }
        put("money_below_500")           { s -> s.stats.money < 500 }
        put("money_below_1500")          { s -> s.stats.money < 1500 }
        // Despite the "above" names, these thresholds are inclusive: burnout of exactly 60 matches
        // burnout_above_60.
        put("burnout_above_60")          { s -> s.stats.burnout >= 60 }
        put("burnout_above_80")          { s -> s.stats.burnout >= 80 }
        // This holds once stressStreak reaches 3, e.g. a streak of 3 or 4.
        put("stress_high_sustained")     { s -> s.stressStreak >= 3 }
        put("portfolio_below_25")        { s -> s.stats.portfolioQuality < 25 }
        put("portfolio_above_40")        { s -> s.stats.portfolioQuality >= 40 }
        put("gpa_low")                   { s -> s.stats.gpa < 25 }
        put("voice_below_30")            { s -> s.stats.voice < 30 }
        put("confidence_low")            { s -> s.stats.confidence < 30 }
        put("whimsy_high")               { s -> s.stats.whimsy >= 60 }

        // ── Flag / NPC conditions ─────────────────────────────────────────
        put("has_advisor_marin")         { s -> s.has("advisor_marin") }
        put("has_advisor_ward")          { s -> s.has("advisor_ward") }
        put("has_advisor_osei")          { s -> s.has("advisor_osei") }
        // JSON uses the registry key, which need not equal the flag it checks. Here
        // "passed_gate_review" tests the flag "passed_gate".
        put("passed_gate_review")        { s -> s.has("passed_gate") }
        put("saved_tomas")               { s -> s.has("saved_tomas") }
        put("rome_attended")             { s -> s.has("went_to_rome") }
        put("on_museum_team")            { s -> s.has("on_museum_team") }
        put("mentoring_miles")           { s -> s.has("mentoring_miles") }

        // ── Constant conditions ───────────────────────────────────────────
        put("always")                    { _ -> true }
        put("never")                     { _ -> false }
    }

    /**
     * Evaluate a named condition against the current game state.
     *
     * @param id          The conditionId string from JSON (e.g. "money_negative").
     * @param state       The current game state.
     * @return `true` if the condition is met, `false` otherwise.
     *         Returns `true` if the ID is null or unknown.
     */
    fun evaluate(id: String?, state: GameState): Boolean {
        // Both a null ID and an unknown ID yield true, so a misspelled ID would fire the
        // consequence unconditionally. ContentValidator flags unknown IDs before that happens.
        if (id == null) return true   // null condition = always fire
        val fn = registry[id]
        if (fn == null) {
            // Log but don't crash.
            System.err.println("ConsequenceConditions: unknown condition id '$id' — defaulting to true")
            return true
        }
        return fn(state)
    }

    /** All known condition IDs. */
    fun knownIds(): Set<String> = registry.keys

    /**
     * ContentValidator uses this to reject unregistered delayed.conditionId values.
     */
    fun isKnown(id: String): Boolean = registry.containsKey(id)
}
