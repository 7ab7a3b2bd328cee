package com.example.architectgame

/** Progress state for the FAIA nomination process. */
data class FaiaState(
  var started: Boolean = false,
  var obj: FaiaObject? = null,
  /** NPC ids who wrote letters of recommendation. */
  val letters: MutableList<String> = mutableListOf(),
  var feePaid: Boolean = false,
  var submitted: Boolean = false,
  /** Learned jury composition modifier. */
  var juryModifier: Int = 0,
  var pastDenials: Int = 0,
  /** absoluteMonth of the last attempt. */
  var lastAttemptMonth: Int = -999,
  /** absoluteMonth in which AIA membership began; negative if never —
   *  used to compute aiaYears. */
  var aiaMemberSinceMonth: Int = -1
)
