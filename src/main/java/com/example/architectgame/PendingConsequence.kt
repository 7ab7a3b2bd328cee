package com.example.architectgame

/** A pending consequence: a condition + the months until it takes effect. */
data class PendingConsequence(
        /** Months until this consequence takes effect. */
        var monthsRemaining: Int = 0,
        /** Source event id. */
        val eventId: String = "",
        /** Optional condition id. */
        val conditionId: String? = null,
        /** Preview text shown for this consequence. */
        val previewText: String = ""
)
