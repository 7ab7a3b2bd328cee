package com.example.architectgame

// ============================================================================
//  Event engine
// ============================================================================

object EventEngine {

    /** Picks a random event that has every tag in [requiredTags] and meets its condition; null if
     *  none does. */
    fun rollRandom(state: GameState, requiredTags: Set<String>): GameEvent? {
        // An empty requiredTags set matches every event, a null condition counts as met, and
        // one-shot events drop out once their fired flag is set.
        val pool = Content.events.filter { event ->
            requiredTags.all { it in event.tags } &&
                !(event.oneShot && state.has("fired:" + event.id)) &&
                (event.requires?.invoke(state) ?: true)
        }
        if (pool.isEmpty()) return null
        return pool.random()
    }

    /** Apply a chosen choice onto the run state. */
    fun apply(state: GameState, event: GameEvent, choiceIndex: Int) {
        // An out-of-range choiceIndex throws.
        val c = event.choices[choiceIndex]
        state.stats.apply(c.deltas)
        if (c.addFlag != null) state.setFlag(c.addFlag)
        // rollRandom checks this flag to skip the event later.
        if (event.oneShot) state.setFlag("fired:" + event.id)
        if (c.triggerEnding != null) {
            state.endingId = c.triggerEnding
            state.stage = Stage.ENDED
        }
    }

    fun byId(id: String): GameEvent? = Content.events.find { it.id == id }
}
