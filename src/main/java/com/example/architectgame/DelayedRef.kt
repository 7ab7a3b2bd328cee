package com.example.architectgame

/** A reference to an event delayed by [months], with an optional condition and preview text. */
data class DelayedRef(val months: Int = 0, val eventId: String = "", val conditionId: String? = null, val preview: String = "")
