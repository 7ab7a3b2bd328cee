package com.example.architectgame

/**
 * The state of one run, read and changed by every screen. SaveSystem writes it with libGDX Json,
 * so every field starts with a value and every collection is a concrete class Json can rebuild.
 */
class GameState {
    var stats = Stats()
    var calendar = GameCalendar()
    var stage = Stage.SCHOOL
    val flags = HashSet<String>()
    val log = ArrayList<String>()
    lateinit var character: Character
    val npcs = LinkedHashMap<String, NpcInstance>()
    val accomplishmentLog = ArrayList<Accomplishment>()
    var faia: FaiaState? = null
    var scholarship: ActiveScholarship? = null
    var schoolType = SchoolType.PUBLIC_BARCH
    var jurisdiction = ""
    var firstJob: FirstJob? = null
    var careerBranch: CareerBranch? = null
    /** Months spent in the current stage (END MONTH adds one). */
    var weeksInStage = 0
    var stressStreak = 0
    var lowEnergyStreak = 0
    var monthsSinceRealFood = 0
    var bookProgress = 0
    var bookLastProgressMonth = 0
    /** Last absoluteMonth each event or cooldown key was seen. */
    val eventRecency = HashMap<String, Int>()
    /** Actions taken per category this month; Json keeps only String map keys, so it isn't saved. */
    @Transient
    val monthlyActionCounts = HashMap<ActionCategory, Int>()
    val pendingConsequences = ArrayList<PendingConsequence>()
    val consequenceQueue = ArrayDeque<PendingConsequence>()
    var endingId: String? = null

    fun has(flag: String): Boolean = flag in flags

    fun setFlag(flag: String) {
        flags += flag
    }

    fun logLine(line: String) {
        log += line
    }

    fun addAccomplishment(category: AccCategory, label: String, weight: Int, tags: List<String>) {
        accomplishmentLog += Accomplishment(
            "acc_${accomplishmentLog.size}", calendar.absoluteMonth, category, label, weight, ArrayList(tags)
        )
    }

    fun isCharacterInitialized(): Boolean = ::character.isInitialized
}

/** The in-game calendar: month 1-12 and year 1 onwards; a run starts in September of year 1. */
class GameCalendar {
    var month = 9
    var year = 1

    /** Months since January of year 1. */
    val absoluteMonth: Int get() = (year - 1) * 12 + month - 1

    /** Moves one month on; true when a new year starts. */
    fun nextMonth(): Boolean {
        month++
        if (month <= 12) return false
        month = 1
        year++
        return true
    }

    fun dateLabel(): String = "${MONTHS[month - 1]} YEAR $year"

    private companion object {
        val MONTHS = listOf("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC")
    }
}
