/*
 * Lists eight school program categories as plain enum constants.
 */
package com.example.architectgame

enum class SchoolType {
    PUBLIC_BARCH,
    PRIVATE_BARCH,
    HBCU_BARCH,
    ELITE_MARCH,
    CAREER_CHANGER_MARCH,
    IPAL_BARCH,
    CC_TRANSFER,
    EXPERIENCE_ONLY
}
