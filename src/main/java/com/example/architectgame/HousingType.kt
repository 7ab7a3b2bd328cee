package com.example.architectgame

/** Where the player lives; LifeScreen scales the stage's base rent by it. */
enum class HousingType { PARENTS, DORM, SHARED, SOLO, PARTNER, NICE_1BR, CONDO }
