/*
 * Fixed set of six career branches, ordered by declaration with BIG_FIRM first.
 */
package com.example.architectgame

enum class CareerBranch {
    BIG_FIRM,
    SMALL_FIRM,
    OWN_PRACTICE,
    TEACHING,
    PUBLIC_INTEREST,
    ATELIER,
}
