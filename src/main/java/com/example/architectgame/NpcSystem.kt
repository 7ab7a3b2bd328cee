/*
 * Adds an NpcInstance to state.npcs for each loaded NpcTemplate that passes its eligibility
 * condition and school filter and is not already present.
 */
package com.example.architectgame

object NpcSystem {
    fun populateForPhase(state: GameState) {
        if (!ContentRegistry.isLoaded) return
        for (item in ContentRegistry.npcTemplatesView()) {
            val tpl = item as? NpcTemplate ?: continue
            // Existing ids are skipped, so repeat calls keep current affinity and trust.
            if (tpl.id in state.npcs) continue
            if (!ConditionEvaluator.evaluate(tpl.eligibility, state)) continue
            val school = state.schoolType.name
            // Empty or "ALL" lists admit any school.
            if (tpl.appliesToSchools.isNotEmpty() && "ALL" !in tpl.appliesToSchools &&
                school !in tpl.appliesToSchools) continue
            state.npcs[tpl.id] = NpcInstance(
                id = tpl.id,
                name = tpl.name,
                role = tpl.role,
                designCamp = tpl.designCamp,
                affinity = tpl.startingAffinity,
                trust = tpl.startingTrust,
                lastSeenMonth = state.calendar.absoluteMonth,
                active = true,
                tags = tpl.tags
            )
        }
    }
}
