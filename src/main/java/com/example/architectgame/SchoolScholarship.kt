package com.example.architectgame

/**
 * Scholarship terms for one offer; every field has a default, so any can be omitted.
 */
data class SchoolScholarship(
    val name: String = "",
    val annualAward: Int = 0,
    val requiresGpa: Int = 0,                 // GPA scaled by 10 (32 = 3.2)
    val requiresFlag: String? = null,         // optional flag condition
    val description: String = ""
)
