package com.example.architectgame

// ── ARE: Architect Registration Examination ───────────────────────────────────
// 6 divisions, 3 questions each per exam-taking session.

enum class AreDivision(val short: String, val full: String) {
    /**
     * Ordinal indexes areAttempts and arePassed, so reordering entries would shift recorded
     * progress.
     */
    PCM("PcM", "Practice Management"),
    PJM("PjM", "Project Management"),
    PA("PA",  "Programming & Analysis"),
    PPD("PPD", "Project Planning & Design"),
    PDD("PDD", "Project Development & Documentation"),
    CE("CE",  "Construction & Evaluation"),
}
