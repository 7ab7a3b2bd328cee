package com.example.architectgame

object FaiaSystem {
  /** True once the player is eligible to be offered the FAIA process. */
  fun isEligible(state: GameState): Boolean {
    // All three conditions must hold: CAREER stage, at least 120 months in it, and the aia_member
    // flag.
    if (state.stage != Stage.CAREER) return false
    if (state.weeksInStage < 120) return false
    if (!state.has("aia_member")) return false
    return true
  }

  /** Approximate years in career from weeksInStage. */
  fun careerYears(state: GameState): Int = state.weeksInStage / 12

  /** Years held AIA membership, derived from aiaMemberSinceMonth. */
  fun aiaYears(state: GameState): Int {
    val f = state.faia ?: return 0
    if (f.aiaMemberSinceMonth < 0) return 0
    // Integer division drops partial years. For example, a start at month 30 and a current month
    // of 65 gives 35 / 12 = 2. The floor of 0 covers a start month later than now.
    return ((state.calendar.absoluteMonth - f.aiaMemberSinceMonth) / 12).coerceAtLeast(0)
  }

  /** Returns the per-object multiplier for an accomplishment category. */
  private fun multiplier(cat: AccCategory, obj: FaiaObject, tags: List<String>): Int = when (obj) {
    // A multiplier of 0 means that category adds nothing toward this object.
    FaiaObject.DESIGN -> when (cat) {
      AccCategory.BUILT_WORK -> 3
      AccCategory.PUBLICATION -> 1
      AccCategory.BOOK -> 1
      AccCategory.AWARD -> 3
      AccCategory.PRO_BONO -> 1
      else -> 0
    }
    FaiaObject.EDUCATION -> when (cat) {
      AccCategory.PUBLICATION -> 3
      AccCategory.BOOK -> 5
      AccCategory.AWARD -> 1
      AccCategory.TEACHING -> 3
      AccCategory.MENTORSHIP -> 2
      else -> 0
    }
    FaiaObject.SERVICE -> when (cat) {
      AccCategory.PUBLICATION -> 1
      AccCategory.BOOK -> 1
      AccCategory.AWARD -> 1
      AccCategory.PRO_BONO -> 1
      AccCategory.TEACHING -> 1
      AccCategory.MENTORSHIP -> 3
      AccCategory.AIA_SERVICE -> 3
      else -> 0
    }
    FaiaObject.PUBLIC_INTEREST -> when (cat) {
      // Built work only scores where it serves the wider community,
      // approximated here by its tags.
      AccCategory.BUILT_WORK -> if (tags.contains("civic") || tags.contains("community")) 2 else 0
      AccCategory.PUBLICATION -> 1
      AccCategory.BOOK -> 1
      AccCategory.AWARD -> 1
      AccCategory.PRO_BONO -> 3
      AccCategory.MENTORSHIP -> 1
      AccCategory.AIA_SERVICE -> 1
      else -> 0
    }
  }

  /**
   * Each entry adds weight × multiplier. For example, a BUILT_WORK entry of weight 4 adds 12 to
   * DESIGN. An empty log scores 0.
   */
  fun objectScore(state: GameState, obj: FaiaObject): Int =
    state.accomplishmentLog.sumOf { it.weight * multiplier(it.category, obj, it.tags) }

  fun isCredible(state: GameState, obj: FaiaObject): Boolean = objectScore(state, obj) >= obj.credibilityFloor

  fun anyObjectCredible(state: GameState): Boolean =
    FaiaObject.entries.any { isCredible(state, it) }

  /** Object bonus from who wrote each letter, recomputed from the
   *  NPC roster each time the modifier is read. */
  private fun letterObjectBonus(state: GameState, obj: FaiaObject): Int {
    val f = state.faia ?: return 0
    // The first matching letter returns its bonus, so bonuses never stack across letters. Ids
    // missing from npcs are skipped.
    for (npcId in f.letters) {
      val npc = state.npcs[npcId] ?: continue
      when (obj) {
        // Client letter scores +3 for Object 1.
        FaiaObject.DESIGN -> if (npc.role == "CLIENT") return 3
        // Protege letter scores +5 for Object 2; Miles letter scores +5
        // toward Object 2.
        FaiaObject.EDUCATION -> if (npc.id == "peer_miles" || npc.role == "PROTEGE") return 5
        // Letter from a faia-tagged NPC other than Leon scores +3 toward Object 3.
        FaiaObject.SERVICE -> if (npc.tags.contains("faia") && npc.id != "client_leon") return 3
        FaiaObject.PUBLIC_INTEREST -> if (npc.role == "CLIENT" || npc.tags.contains("community")) return 3
      }
    }
    return 0
  }

  /** Penalty for already having been denied one or more times. */
  private fun denialPenalty(denials: Int): Int = when (denials) {
    0 -> 0
    1 -> -3
    2 -> -5
    else -> -8
  }

  fun stack(state: GameState): ModifierStack {
    val s = state.stats
    val f = state.faia
    // Without FaiaState or a chosen object, scoring falls back to DESIGN.
    val obj = f?.obj ?: FaiaObject.DESIGN

    val lines = mutableListOf<ModifierLineEntry>()

    val rawScore = objectScore(state, obj)
    // /3 and the caps below keep any one line from dominating the 55 base.
    lines.add(ModifierLineEntry("Object Score (${obj.short})", (rawScore / 3).coerceAtMost(25)))
    lines.add(ModifierLineEntry("Reputation", (s.reputation / 5).coerceAtMost(8)))
    val leon = state.npcs["client_leon"]?.affinity ?: 0
    lines.add(ModifierLineEntry("Leon's assessment", (leon / 5).coerceAtMost(8)))

    val letterStrength = if (f != null) {
      f.letters.sumOf { state.npcs[it]?.affinity ?: 0 }
    } else 0
    // For example, three letters at affinity 80 sum to 240, and 240 / 20 = 12 is capped to 10.
    // Only the top is capped, so negative affinity can make this line negative.
    lines.add(ModifierLineEntry("Letter strength", (letterStrength / 20).coerceAtMost(10)))

    val letterBonus = letterObjectBonus(state, obj)
    // This line, AIA and prior denial appear only when nonzero. The other lines always appear.
    if (letterBonus > 0) lines.add(ModifierLineEntry("Letter Object bonus", letterBonus))

    val aiaY = aiaYears(state).coerceAtMost(10)
    if (aiaY > 0) lines.add(ModifierLineEntry("AIA membership", aiaY))

    if (state.isCharacterInitialized() && state.character.hasStructuralFriction) {
      lines.add(ModifierLineEntry("Structural friction", -5))
    }

    val denialPen = denialPenalty(f?.pastDenials ?: 0)
    if (denialPen < 0) lines.add(ModifierLineEntry("Prior denial", denialPen))

    // Jury composition holds the learned modifier carried in FaiaState.
    lines.add(ModifierLineEntry("Jury composition", f?.juryModifier ?: 0, renderPlain = true))

    // This range must match randomMin and randomMax below. Both ends are inclusive.
    val variance = (-5..15).random()

    return ModifierStack(
      title = "FAIA JURY",
      threshold = 55,
      randomRoll = variance,
      lines = lines,
      randomMin = -5,
      randomMax = 15
    )
  }
}
