package com.example.architectgame

/** Coarse wealth tiers. */
enum class WealthTier { NONE, POOR, MODEST, COMFORTABLE, WEALTHY }
