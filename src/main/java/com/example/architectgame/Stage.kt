package com.example.architectgame

/**
 * Stage identifiers for the critical path.
 */
enum class Stage {
    /**
     * Declared in critical-path order from SCHOOL to ENDED; reordering changes ordinals.
     */
    SCHOOL,
    INTERNSHIP,
    AXP_ARE,
    CAREER,
    ENDED
}
