package com.example.architectgame

/**
 * Fifteen action categories; the ACT tab groups actions by them and diminishing returns count per
 * category.
 */
enum class ActionCategory {
    SELF_CARE, STUDY, STUDIO_PRACTICE, JOB_WORK, MONEY_GIG,
    NETWORK, TEACHING, WRITING, BUILDING, MENTORING,
    AIA_SERVICE, BUREAUCRACY, EXAM, WHIMSY, FELLOWSHIP,
}
