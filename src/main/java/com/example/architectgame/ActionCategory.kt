package com.example.architectgame

/**
 * Fifteen action categories. The trailing comma after FELLOWSHIP is legal Kotlin.
 */
enum class ActionCategory {
    SELF_CARE, STUDY, STUDIO_PRACTICE, JOB_WORK, MONEY_GIG,
    NETWORK, TEACHING, WRITING, BUILDING, MENTORING,
    AIA_SERVICE, BUREAUCRACY, EXAM, WHIMSY, FELLOWSHIP,
}
