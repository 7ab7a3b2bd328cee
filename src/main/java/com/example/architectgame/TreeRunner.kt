/*
 * Chooses and applies story-tree events for a GameState. The constructor indexes nodes by id and
 * keeps the nodes whose trigger is random. pickRandomFor narrows those to the current stage's
 * phases, the year window, unblocked and unfired nodes, and nodes whose conditions hold, then
 * picks one at random. applyChoice turns a choice's impacts into scaled stat deltas and flags. It
 * also sets the node's fired flag, which pickRandomFor later excludes, so the two share state only
 * through GameState flags and stats.
 */
package com.example.architectgame

class TreeRunner(allNodes: List<TreeNode>) {

    /**
     * With duplicate ids, associateBy keeps the last node in list order.
     */
    val byId = allNodes.associateBy { it.id }
    private val randomNodes = allNodes.filter { it.trigger == "random" }
    private val milestones = allNodes.filter { it.trigger == "milestone" }

    fun pickRandomFor(state: GameState): TreeNode? {
        val phases = phasesForStage(state.stage)
        // Twelve stage months count as one year, starting at 1: months 0–11 give year 1, months
        // 24–35 give year 3.
        val yearInPhase = (state.weeksInStage / 12) + 1
        val pool = randomNodes.filter { n ->
            n.phase in phases &&
                yearInPhase in n.yearMin..n.yearMax &&
                !state.has("blocked:${n.id}") &&
                !state.has("fired:${n.id}") &&
                checkConditions(n.conditions, state)
        }
        // Returns null when nothing qualifies, as always happens in ENDED, whose phase set is
        // empty.
        return pool.randomOrNull()
    }

    fun applyChoice(state: GameState, node: TreeNode, choice: TreeChoice) {
        val statDelta = mutableMapOf<String, Int>()
        // A Double is truncated toward zero before scaling, so 1.7 becomes 1. A String value
        // becomes the flag "key:value", which checkOne's String branch can match. Values of any
        // other type add nothing.
        for ((k, v) in choice.statImpacts) {
            when (v) {
                is Long -> applyTreeStat(statDelta, k, v.toInt())
                is Double -> applyTreeStat(statDelta, k, v.toInt())
                is String -> state.setFlag("$k:$v")
            }
        }
        // Deltas are summed first, so keys that land on one stat are combined into a single apply
        // call. For example, health 1 and energy 1 give energy +15.
        if (statDelta.isNotEmpty()) state.stats.apply(statDelta)
        for (u in choice.unlocks) state.setFlag("unlocked:$u")
        for (b in choice.blocks) state.setFlag("blocked:$b")
        state.setFlag("fired:${node.id}")
    }

    private fun addStat(out: MutableMap<String, Int>, name: String, amount: Int) {
        // A stat not yet in the map starts at 0.
        out[name] = (out[name] ?: 0) + amount
    }

    // Maps tree stat keys onto game stats, scaling each by its own factor.
    private fun applyTreeStat(out: MutableMap<String, Int>, key: String, value: Int) {
        // Example: debt 2 gives money -500, and money 2 gives money +400. Keys not listed here are
        // ignored.
        when (key) {
            "study_hours" -> addStat(out, "technical", value * 2)
            "management" -> addStat(out, "management", value * 3)
            "design" -> addStat(out, "design", value * 3)
            "energy" -> addStat(out, "energy", value * 10)
            "reputation" -> addStat(out, "reputation", value * 2)
            "health" -> addStat(out, "energy", value * 5)
            "business" -> addStat(out, "business", value * 3)
            "communication" -> addStat(out, "communication", value * 3)
            "stress" -> addStat(out, "stress", value * 8)
            "whimsy" -> addStat(out, "whimsy", value * 6)
            "portfolio_quality" -> addStat(out, "portfolio", value * 4)
            "debt" -> addStat(out, "money", -value * 250)
            "money" -> addStat(out, "money", value * 200)
            "voice" -> addStat(out, "voice", value * 6)
            "burnout" -> addStat(out, "burnout", value * 8)
            "confidence" -> addStat(out, "confidence", value * 6)
            "portfolio" -> addStat(out, "portfolio", value * 4)
            "debt_total" -> addStat(out, "money", -value * 250)
            "technical" -> addStat(out, "technical", value * 3)
            "network" -> addStat(out, "network", value * 2)
            "burnout_risk" -> addStat(out, "burnout", value * 8)
            "axp_hours", "axp_speed" -> {}
        }
    }

    private fun checkConditions(cond: Map<String, Any?>, state: GameState): Boolean {
        for ((k, v) in cond) {
            // Stops at the first failing key; an empty map passes.
            if (!checkOne(k, v, state)) return false
        }
        return true
    }

    private fun checkOne(key: String, v: Any?, state: GameState): Boolean {
        return when (key) {
            "race", "character_poc", "character_poc_or_woman" -> true
            "graduated" -> stateMatches(v, state.stage != Stage.SCHOOL)
            "first_gen" -> stateMatches(v, state.character.id in setOf("imani","marcus","maya","rosa","kai"))
            "energy" -> bucketMatches(v, state.stats.energy, 30, 70)
            "stress" -> bucketMatches(v, state.stats.stress, 30, 65)
            "gpa" -> bucketMatches(v, state.stats.gpa, 25, 35)
            "burnout" -> bucketMatches(v, state.stats.burnout, 20, 60)
            "licensed" -> stateMatches(v, state.stage == Stage.CAREER || state.stage == Stage.ENDED)
            "axp_complete" -> stateMatches(v, state.stage.ordinal >= Stage.CAREER.ordinal)
            else -> if (v is Boolean) {
                // A true value requires the flag named key and a false value requires its absence.
                // A String value accepts either "key:value" or the bare key. Any other value
                // passes.
                if (v) state.has(key) else !state.has(key)
            } else if (v is String) state.has("$key:$v") || state.has(key)
            else true
        }
    }

    private fun stateMatches(v: Any?, actual: Boolean): Boolean =
        when (v) {
            is Boolean -> v == actual
            else -> true
        }

    /**
     * A non-String value or an unknown label passes. With energy bounds 30 and 70, low is 30 or
     * less, high is 70 or more, and medium covers 31 to 69.
     */
    private fun bucketMatches(v: Any?, value: Int, lowMax: Int, highMin: Int): Boolean {
        if (v !is String) return true
        return when (v.lowercase()) {
            "low" -> value <= lowMax
            "high" -> value >= highMin
            "medium", "mid" -> value in (lowMax + 1) until highMin
            else -> true
        }
    }

    /**
     * The returned names are compared with each node's phase in pickRandomFor.
     */
    private fun phasesForStage(stage: Stage): Set<String> = when (stage) {
        Stage.SCHOOL -> setOf("education")
        Stage.INTERNSHIP -> setOf("axp_internship")
        Stage.AXP_ARE -> setOf("axp_internship", "are_exam")
        Stage.CAREER -> setOf("licensed_career", "teaching", "own_firm", "public_interest", "faia", "endgame")
        Stage.ENDED -> emptySet()
    }
}
