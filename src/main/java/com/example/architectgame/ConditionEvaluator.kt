package com.example.architectgame

/**
 * Evaluates structured condition expressions against a [GameState].
 *
 * Grammar:
 *   Expr     := Or
 *   Or       := And ("OR" And)*
 *   And      := Atom ("AND" Atom)*
 *   Atom     := "(" Expr ")"
 *             | TruthLit | Flag | FlagNot | CharacterTrait | Comparison
 *
 * Supported lvalues (the "left" side of a comparison):
 *   stat.<name>              — e.g. stat.energy >= 30
 *   phase                    — name of the current stage
 *   school                   — name of the school type
 *   jurisdiction             — GameState.jurisdiction
 *   career_branch            — name of the career branch, or NONE
 *   month_in_phase           — months elapsed in current stage
 *   absolute_month           — GameState.calendar.absoluteMonth
 *   age                      — derived from the current calendar year
 *   jurisdiction.<key>       — accepted but always reads as 0
 *   npc.<id>.<field>         — NPC records: active, lastSeenMonth, trust, affinity
 *   year                     — current game year (GameState.calendar.year)
 *
 * Standalone tokens:
 *   character.<trait>        — character intake enums: familyPresent, comfortable, firstGen, etc.
 *   flag.<key> / not flag.<key> — presence of a string flag
 *
 * Operators: ==  !=  <  >  <=  >=
 *
 * On parse errors the evaluator returns false and writes the condition and error to stderr.
 * Build-time validation is handled separately by [validate].
 */
object ConditionEvaluator {

    /** Comparison operators in priority order (longest first to avoid "=" matching inside ">=" etc). */
    private val operators = listOf(">=", "<=", "==", "!=", ">", "<")

    /**
     * Evaluate a condition expression against the current [state].
     * Returns true if the expression evaluates to true.
     * Null or blank conditions always return true (no gate).
     */
    fun evaluate(condition: String?, state: GameState): Boolean {
        // A blank condition is an open gate, but a condition that fails to parse closes it.
        if (condition.isNullOrBlank()) return true
        return try {
            parseOr(condition.trim(), state)
        } catch (e: Exception) {
            System.err.println("ConditionEvaluator: failed to parse '$condition': ${e.message}")
            false
        }
    }

    /**
     * Validate a condition expression without needing real state.
     * Returns null if the expression is valid, or an error message string if not.
     *
     * Validation uses a stub [GameState] with a placeholder character and default stats.
     * Only genuine parse failures (unknown token shapes, missing operators, etc.)
     * cause a non-null return.
     */
    fun validate(condition: String?): String? {
        if (condition.isNullOrBlank()) return null
        return try {
            // Unknown stats, NPC fields and character traits only warn and read as 0 or false. So
            // only a missing operator, an unknown lvalue shape or an npc lvalue without a field
            // makes this return non-null.
            val stub = stubState()
            parseOr(condition.trim(), stub)
            null
        } catch (e: Exception) {
            e.message ?: "unknown parse error"
        }
    }

    /**
     * Fresh [GameState] stub used during build-time validation. Does not look up
     * any real content; purpose is purely structural.
     */
    private fun stubState(): GameState {
        val s = GameState()
        // Seed with sane characterIntake defaults so lvalue lookups don't crash
        // on uninitialized lateinit fields.
        s.character = Character("_validator", "_", "_", "_", 0)
        return s
    }

    // --- Grammar ---

    private fun parseOr(expr: String, state: GameState): Boolean {
        // Split at top-level OR (not inside parens).
        val parts = splitTopLevel(expr, " OR ")
        // Every branch is parsed before any() looks at the results, so a malformed later branch is
        // still an error. For example, "true OR bogus" fails validation and evaluates false.
        return parts.map { parseAnd(it.trim(), state) }.any { it }
    }

    private fun parseAnd(expr: String, state: GameState): Boolean {
        val parts = splitTopLevel(expr, " AND ")
        // Every part is parsed before all() looks at the results. For example, "false AND bogus"
        // still reaches the bad part.
        return parts.map { parseAtom(it.trim(), state) }.all { it }
    }

    private fun parseAtom(expr: String, state: GameState): Boolean {
        // Parenthesized group
        if (expr.startsWith("(") && expr.endsWith(")") && parensBalanced(expr)) {
            // The outer pair is stripped only when the first "(" closes at the last character.
            // Otherwise "(a) OR (b)" would become "a) OR (b".
            return parseOr(expr.substring(1, expr.length - 1).trim(), state)
        }

        // Bare truth literal
        if (expr == "true") return true
        if (expr == "false") return false

        // `not flag.x` / `flag.x` — presence checks
        if (expr.startsWith("not flag.")) {
            val flagName = expr.removePrefix("not flag.").trim()
            return !state.has(flagName)
        }
        if (expr.startsWith("flag.")) {
            val flagName = expr.removePrefix("flag.").trim()
            return state.has(flagName)
        }

        // character.<trait> standalone boolean token (no operator)
        if (expr.startsWith("character.")) {
            // Every atom starting with "character." lands here, even one with an operator. For
            // example, "character.firstGen == true" looks up the trait "firstGen == true", warns
            // and yields false.
            val trait = expr.removePrefix("character.").trim()
            return evaluateCharacterTrait(trait, state)
        }

        // Comparison
        return evaluateComparison(expr, state)
    }

    private fun evaluateComparison(expr: String, state: GameState): Boolean {
        var op: String? = null
        var opIndex = -1
        // Prefer longest operators first — earlier match position; for ties, longest op.
        for (candidate in operators) {
            val idx = expr.indexOf(candidate)
            // On a tie, the strict < keeps the candidate listed first. For example, in "a >= 3"
            // both ">=" and ">" sit at index 2, and ">=" wins.
            if (idx >= 0 && (op == null || idx < opIndex)) {
                op = candidate
                opIndex = idx
            }
        }
        if (op == null) {
            throw IllegalArgumentException("no operator in '$expr'")
        }

        val lvalue = expr.substring(0, opIndex).trim()
        val rvalue = expr.substring(opIndex + op.length).trim()

        val left = resolveLvalue(lvalue, state)
        val right = resolveRvalue(rvalue, left)
        return compare(left, op, right)
    }

    // --- lvalue resolution ---

    private fun resolveLvalue(lvalue: String, state: GameState): Any? = when {
        lvalue == "phase" -> state.stage.name
        lvalue == "school" -> state.schoolType.name
        lvalue == "jurisdiction" -> state.jurisdiction
        lvalue == "career_branch" -> state.careerBranch?.name ?: "NONE"
        lvalue == "month_in_phase" -> state.weeksInStage
        lvalue == "absolute_month" -> state.calendar.absoluteMonth
        // Year 1 reads as age 18, and year 5 as 22.
        lvalue == "age" -> state.calendar.year + 18 - 1
        lvalue == "year" -> state.calendar.year
        lvalue.startsWith("stat.") -> {
            val name = lvalue.removePrefix("stat.")
            resolveStat(name, state)
        }
        lvalue.startsWith("npc.") -> {
            val rest = lvalue.removePrefix("npc.")
            val dot = rest.indexOf('.')
            // The NPC id is the text before the first dot. The rest, including any further dots,
            // is taken as the field name.
            if (dot < 0) throw IllegalArgumentException("npc lvalue missing field: $lvalue")
            val npcId = rest.substring(0, dot)
            val field = rest.substring(dot + 1)
            resolveNpcField(npcId, field, state)
        }
        // Filing state per jurisdiction is not tracked; the key is accepted and reads as 0.
        lvalue.startsWith("jurisdiction.") -> 0
        else -> throw IllegalArgumentException("unknown lvalue: '$lvalue'")
    }

    /** Return the value of a stats field by name. Unknown names warn and read as 0. */
    private fun resolveStat(name: String, state: GameState): Int {
        val s = state.stats
        return when (name) {
            "energy" -> s.energy
            "burnout" -> s.burnout
            "stress" -> s.stress
            "confidence" -> s.confidence
            "money" -> s.money
            "reputation" -> s.reputation
            "technical" -> s.technical
            "design" -> s.design
            "business" -> s.business
            "network" -> s.network
            "communication" -> s.communication
            "management" -> s.management
            "portfolio" -> s.portfolioQuality
            "gpa" -> s.gpa
            "faia" -> s.faiaPoints
            "aia" -> s.aiaServicePoints
            "voice" -> s.voice
            "whimsy" -> s.whimsy
            else -> {
                System.err.println("ConditionEvaluator: unknown stat '$name'")
                0
            }
        }
    }

    private fun resolveNpcField(npcId: String, field: String, state: GameState): Int {
        // A missing NPC yields 0 for every field, with no warning, even for an unknown field.
        val npc = state.npcs[npcId] ?: return 0 // missing NPC reads as all zeros / false
        return when (field) {
            "active" -> if (npc.active) 1 else 0
            "lastSeenMonth" -> npc.lastSeenMonth
            "trust" -> npc.trust
            "affinity" -> npc.affinity
            else -> {
                System.err.println("ConditionEvaluator: unknown NPC field '$field' on '$npcId'")
                0
            }
        }
    }

    // --- rvalue resolution + comparison ---

    /**
     * Resolve the right-hand side of a comparison. If it parses as an Int, return Int.
     * The literals true/false map to 1/0.
     * Otherwise keep it as a String (used for enum-name compares like phase == LICENSED).
     */
    private fun resolveRvalue(rvalue: String, leftHint: Any?): Any {
        rvalue.toIntOrNull()?.let { return it }
        // This lets npc.<id>.active == true compare as 1 == 1.
        if (rvalue == "true") return 1
        if (rvalue == "false") return 0
        // return as String for string-compare
        return rvalue
    }

    private fun compare(left: Any?, op: String, right: Any?): Boolean {
        // A String that parses as an Int is compared numerically. For example, an lvalue text
        // "007" equals the rvalue 7.
        val li = when (left) {
            is Int -> left
            is String -> left.toIntOrNull()
            else -> null
        }
        val ri = when (right) {
            is Int -> right
            is String -> right.toIntOrNull()
            else -> null
        }

        // Integer comparison
        if (li != null && ri != null) {
            return when (op) {
                "==" -> li == ri
                "!=" -> li != ri
                "<" -> li < ri
                ">" -> li > ri
                "<=" -> li <= ri
                ">=" -> li >= ri
                else -> false
            }
        }

        // String comparison (equality only)
        val ls = left.toString()
        // Any non-numeric side falls back to text equality, and a null left side becomes "null".
        // Ordering operators on such values yield false rather than throwing, so validation
        // accepts them.
        val rs = right.toString()
        return when (op) {
            "==" -> ls == rs
            "!=" -> ls != rs
            else -> false
        }
    }

    /**
     * Evaluate a `character.<trait>` standalone token. Unknown traits return false
     * (and warn to stderr). `character.familyPresent` is an enum == PRESENT check;
     * `character.comfortable` is derived from the wealth tier ordinal.
     */
    private fun evaluateCharacterTrait(trait: String, state: GameState): Boolean {
        // Without an initialized character, every trait reads false instead of throwing.
        if (!state.isCharacterInitialized()) return false
        val ch = state.character
        // "comfortable", "poor" and "reverseRemittance" depend on the declaration order of
        // WealthTier. Reordering its constants changes their results.
        return when (trait) {
            "familyPresent" -> ch.familySupport == FamilySupport.PRESENT
            "familyStrained" -> ch.familySupport == FamilySupport.STRAINED
            "familyEstranged" -> ch.familySupport == FamilySupport.ESTRANGED
            "familyDemanding" -> ch.familySupport == FamilySupport.DEMANDING
            "firstGen" -> ch.firstGen
            "isFirstGen" -> ch.firstGen
            "comfortable" -> ch.familyWealthTier.ordinal >= WealthTier.COMFORTABLE.ordinal
            "wealthy" -> ch.familyWealthTier == WealthTier.WEALTHY
            "modest" -> ch.familyWealthTier == WealthTier.MODEST
            "poor" -> ch.familyWealthTier.ordinal <= WealthTier.POOR.ordinal
            "destitute" -> ch.familyWealthTier == WealthTier.NONE
            "reverseRemittance" -> ch.familyWealthTier.ordinal <= WealthTier.POOR.ordinal && ch.familySupport == FamilySupport.PRESENT
            "hasStructuralFriction" -> ch.hasStructuralFriction
            else -> {
                System.err.println("ConditionEvaluator: unknown character trait '$trait'")
                false
            }
        }
    }

    // --- tokenization helpers ---

    /**
     * Split [expr] on [delimiter] but only at the top level (depth-0 parens).
     * Delimiters nested inside parentheses are preserved.
     */
    private fun splitTopLevel(expr: String, delimiter: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var start = 0
        var i = 0
        while (i < expr.length) {
            when (expr[i]) {
                '(' -> depth++
                ')' -> depth--
            }
            // The delimiter carries its own spaces and is case-sensitive, so "ORDER" and lowercase
            // "or" never split. Once a stray ")" drives depth negative, nothing after it is split.
            if (depth == 0 && i + delimiter.length <= expr.length &&
                expr.regionMatches(i, delimiter, 0, delimiter.length)
            ) {
                parts.add(expr.substring(start, i))
                i += delimiter.length
                start = i
                continue
            }
            i++
        }
        parts.add(expr.substring(start))
        return parts
    }

    /** Verify that the outer "(" ... ")" of [expr] enclose the whole expression with matching depth. */
    private fun parensBalanced(expr: String): Boolean {
        // Depth returning to 0 before the last character means the leading "(" closes early. For
        // example, "(a) AND (b)" returns false.
        if (!expr.startsWith("(") || !expr.endsWith(")")) return false
        var depth = 0
        for (i in expr.indices) {
            when (expr[i]) {
                '(' -> depth++
                ')' -> { depth--; if (depth == 0 && i != expr.length - 1) return false }
            }
        }
        return depth == 0
    }
}
