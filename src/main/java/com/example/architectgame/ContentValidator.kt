package com.example.architectgame

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx

/**
 * Validator for the content layer.
 *
 * Validation checks:
 *   1. Duplicate IDs (across all types combined)
 *   2. Arc/Sidequest NPC references and delayed event references resolve (warn only)
 *   3. Every competition's `modifier_stack_id` and `onWin.triggersArc` resolve
 *   4. Item `eligibility` and choice `requires` strings parse without error
 *   5. Choice `delayed.conditionId` values are in the [ConsequenceConditions] registry
 *   6. ARE questions have options, an in-range correct index and a known division
 *   7. Large stat deltas (warn only)
 *   8. Suspicious weight values (0 is fine; negative is an error; >200 is a warning)
 */
object ContentValidator {

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Run all validation checks. Returns a [ValidationReport] with collected
     * errors and warnings. Does NOT throw — callers decide how to handle results.
     */
    fun validate(): ValidationReport {
        val errors   = mutableListOf<String>()
        val warnings = mutableListOf<String>()

        // When content is not loaded, only this single error is returned and no other check runs.
        if (!ContentRegistry.isLoaded) {
            errors += "ContentRegistry has not been loaded yet — call load() first"
            return ValidationReport(errors, warnings)
        }

        val allItems = ContentRegistry.allItems()

        // Only the first type is kept. For an arc followed by two events with the same id, both
        // errors name the arc.
        val seenIds = mutableMapOf<String, String>()   // id → first type seen
        for (item in allItems) {
            // ── 1. Duplicate IDs ──────────────────────────────────────────
            val prev = seenIds[item.id]
            if (prev != null) {
                errors += "duplicate id '${item.id}' ($prev and ${item.type})"
            } else {
                seenIds[item.id] = item.type
            }

            // ── 4. Eligibility strings parse ─────────────────────────────
            val parseErr = ConditionEvaluator.validate(item.eligibility)
            // A non-null result is the parse error message; null means the string parsed.
            if (parseErr != null) {
                errors += "[${item.id}] eligibility parse failed: $parseErr (" +
                          "'${item.eligibility}')"
            }

            // ── Type-specific checks ──────────────────────────────────────
            when (item) {
                is Arc       -> validateArc(item, errors, warnings)
                is Sidequest -> validateSidequest(item, errors, warnings)
                is Event     -> validateEvent(item, errors, warnings)
                is Competition -> validateCompetition(item, errors, warnings)
                is NpcTemplate -> { /* no cross-ref checks */ }
                is AreQuestionContent -> validateAreQuestion(item, errors, warnings)
                is EndingContent -> { /* no checks */ }
                is ModifierStackTemplate -> { /* checked via competition validation */ }
            }

            // ── 8. Weight validation ──────────────────────────────────────
            if (item.weight < 0f) {
                // A weight of 0 is accepted. Exactly 200 gives no warning, while 200.5 does.
                errors += "[${item.id}] negative weight ${item.weight}"
            }
            if (item.weight > 200f) {
                warnings += "[${item.id}] unusually high weight ${item.weight}"
            }
        }

        return ValidationReport(errors, warnings)
    }

    /**
     * Run validation and write results to the LibGDX application log.
     * Errors are logged with [Gdx.app.error]; warnings with [Gdx.app.log].
     */
    fun validateAndLog(): ValidationReport {
        val report = validate()

        for (err in report.errors) {
            // Safe calls mean nothing is logged when Gdx.app is null, but the report is still
            // returned.
            Gdx.app?.error("ContentValidator", err)
        }
        for (warn in report.warnings) {
            Gdx.app?.log("ContentValidator", warn)
        }
        if (!report.hasErrors && !report.hasWarnings) {
            // This summary appears only when there are no errors and no warnings.
            Gdx.app?.log("ContentValidator", "all content valid (${ContentRegistry.totalItems} items checked)")
        }

        return report
    }

    // ── Per-type validators ───────────────────────────────────────────────

    private fun validateArc(a: Arc, errors: MutableList<String>, warnings: MutableList<String>) {
        // NPCs referenced must exist (warn, not error)
        for (npcId in a.npcs) {
            if (ContentRegistry.npcTemplate(npcId) == null) {
                warnings += "[${a.id}] references unknown NPC '$npcId'"
            }
        }
        // Beat and choice indices are zero-based and appear in the message context.
        for ((bi, beat) in a.beats.withIndex()) {
            for ((ci, choice) in beat.choices.withIndex()) {
                validateChoice(a.id, bi, ci, choice, errors, warnings)
            }
        }
        // An arc with no beats is only warned about; its choice checks simply do nothing.
        if (a.beats.isEmpty()) warnings += "[${a.id}] arc has no beats"
    }

    private fun validateSidequest(sq: Sidequest, errors: MutableList<String>, warnings: MutableList<String>) {
        for (npcId in sq.npcs) {
            if (ContentRegistry.npcTemplate(npcId) == null) {
                warnings += "[${sq.id}] references unknown NPC '$npcId'"
            }
        }
        for ((bi, beat) in sq.beats.withIndex()) {
            for ((ci, choice) in beat.choices.withIndex()) {
                validateChoice(sq.id, bi, ci, choice, errors, warnings)
            }
        }
    }

    private fun validateEvent(ev: Event, errors: MutableList<String>, warnings: MutableList<String>) {
        for ((ci, choice) in ev.choices.withIndex()) {
            // Events have no beats, so the beat index in the context is always 0.
            validateChoice(ev.id, 0, ci, choice, errors, warnings)
        }
        if (ev.choices.isEmpty()) warnings += "[${ev.id}] event has no choices"
    }

    private fun validateChoice(
        parentId: String,
        beatIdx: Int,
        choiceIdx: Int,
        choice: Choice,
        errors: MutableList<String>,
        warnings: MutableList<String>
    ) {
        // For example, "arc_a beat 2 choice 1".
        val ctx = "$parentId beat $beatIdx choice $choiceIdx"

        // Parse check on `requires`
        val parseErr = ConditionEvaluator.validate(choice.requires)
        if (parseErr != null) errors += "[$ctx] requires parse failed: $parseErr (" +
                                        "'${choice.requires}')"

        // ── 5. Delayed conditionId in registry ────────────────────────────
        val delayed = choice.delayed
        if (delayed != null) {
            // eventId, if not blank, must name a known event, arc or sidequest
            if (delayed.eventId.isNotBlank()) {
                val ref = ContentRegistry.event(delayed.eventId) != null
                       || ContentRegistry.arc(delayed.eventId)   != null
                       || ContentRegistry.sidequest(delayed.eventId) != null
                if (!ref) warnings += "[$ctx] delayed.eventId '${delayed.eventId}' not found"
            }
            // A null conditionId is allowed, because evaluate treats null as always firing. An
            // unknown ID is an error because evaluate would silently default it to true.
            if (delayed.conditionId != null && !ConsequenceConditions.isKnown(delayed.conditionId)) {
                errors += "[$ctx] delayed.conditionId '${delayed.conditionId}' " +
                          "not in ConsequenceConditions registry"
            }
        }

        // ── 7. Large stat deltas (warn only) ──────────────────────────────
        for ((k, delta) in choice.effects) {
            // The bounds are exclusive: a delta of ±50 passes, while 51 or -51 warns.
            if (delta > 50 || delta < -50) {
                warnings += "[$ctx] large stat delta: $k=$delta"
            }
        }
    }

    private fun validateCompetition(comp: Competition, errors: MutableList<String>, warnings: MutableList<String>) {
        // ── 3. modifier_stack_id must exist ───────────────────────────────
        if (comp.modifierStackId != null) {
            // A null modifierStackId is skipped; only a non-null ID that cannot be found is an
            // error.
            if (ContentRegistry.modifierStack(comp.modifierStackId) == null) {
                errors += "[${comp.id}] references unknown modifier_stack '${comp.modifierStackId}'"
            }
        }

        // onWin.triggersArc, if set, must exist in registry (arc or sidequest)
        val arcId = comp.onWin.triggersArc
        if (arcId != null) {
            // Unlike NPC references, an unresolved arc or sidequest here is an error rather than a
            // warning.
            val exists = ContentRegistry.arc(arcId) != null
                      || ContentRegistry.sidequest(arcId) != null
            if (!exists) errors += "[${comp.id}] onWin.triggersArc '$arcId' not found"
        }

        // Shortlist < win sanity check
        if (comp.shortlistThreshold > comp.winThreshold) {
            // Equal thresholds are accepted; only a shortlist threshold above the win threshold
            // warns.
            warnings += "[${comp.id}] shortlistThreshold (${comp.shortlistThreshold}) > winThreshold (${comp.winThreshold})"
        }
    }

    private fun validateAreQuestion(q: AreQuestionContent, errors: MutableList<String>, warnings: MutableList<String>) {
        // Empty options also fail the range check below, because there are no indices, so two
        // errors result.
        if (q.options.isEmpty()) errors += "[${q.id}] ARE question has no options"
        if (q.correctIndex !in q.options.indices) {
            errors += "[${q.id}] correctIndex ${q.correctIndex} out of range (${q.options.size} options)"
        }
        // Matching is exact and case-sensitive, so "pcm" is rejected.
        val validDivisions = setOf("PCM", "PJM", "PA", "PPD", "PDD", "CE", "CSE")
        if (q.division !in validDivisions) {
            errors += "[${q.id}] unknown ARE division '${q.division}' (valid: $validDivisions)"
        }
    }

    // ── Report ────────────────────────────────────────────────────────────

    data class ValidationReport(
        val errors:   List<String>,
        val warnings: List<String>
    ) {
        val hasErrors:   Boolean get() = errors.isNotEmpty()
        val hasWarnings: Boolean get() = warnings.isNotEmpty()
        /**
         * Counts errors and warnings together.
         */
        val total:       Int     get() = errors.size + warnings.size
    }
}
