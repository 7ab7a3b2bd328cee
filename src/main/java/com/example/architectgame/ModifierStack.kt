package com.example.architectgame

/** Resolved view of a modifier stack - one line per (label, value) pair plus the random roll.
 *  Hidden lines render as a placeholder. */
data class ModifierStack(
    val title: String,
    val threshold: Int,
    val randomRoll: Int,
    val lines: List<ModifierLineEntry>,
    val randomMin: Int = 0,
    val randomMax: Int = 15
) {
    /** Sum of *visible* lines + the roll. */
    fun visibleTotal(): Int = lines.filter { it.show && !it.hidden }.sumOf { it.value } + randomRoll
    /** Total assuming hidden lines are revealed. Useful for the "real" verdict. */
    fun fullTotal(): Int = lines.filter { it.show }.sumOf { it.value } + randomRoll
    /**
     * Lines with show false count toward neither total.
     */
    fun passes(): Boolean = fullTotal() >= threshold
}

/** Render a modifier stack panel: a title strip + per-line rows + roll row + total. */
fun UiKit.drawModifierStack(stack: ModifierStack, x: Float, y: Float, w: Float) {
    val rowH = 11f
    val visibleLines = stack.lines.filter { it.show }
    val totalRows = visibleLines.size + 2          // lines + roll + total
    // With 3 visible lines there are 5 rows plus the title, so (5 + 1) * 11 + 8 = 74.
    val totalH = (totalRows + 1) * rowH + 8f        // plus title row, +4 padding above, +4 below
    fill(x, y - totalH, w, totalH, Palette.panel)
    outline(x, y - totalH, w, totalH, Palette.panelEdge)

    batch.begin()
    // title
    var cy = y - 4f
    font.drawTop(batch, stack.title, x + 4f, cy, Palette.accent); cy -= rowH + 1f

    // Surface lines.
    for (line in visibleLines) {
        // Hidden is checked first so the colour cannot reveal a hidden line's sign.
        val valColor = when {
            line.hidden -> Palette.muted
            line.value < 0 -> Palette.danger
            line.value > 0 -> Palette.text
            else -> Palette.textDim
        }
        // Negatives already carry their minus sign, and zero renders as "+0".
        val valStr = if (line.hidden) "[HIDDEN]" else "${if (line.value < 0) "" else "+"}${line.value}"
        font.drawTop(batch, line.label, x + 4f, cy, valColor)
        val lw = font.width(valStr)
        font.drawTop(batch, valStr, x + w - lw - 4f, cy, valColor)
        cy -= rowH
    }

    // Roll row below the surface lines.
    val rollLabel = "Today's roll (${stack.randomMin}..${stack.randomMax})"
    val rollVal = "+${stack.randomRoll}"
    font.drawTop(batch, rollLabel, x + 4f, cy, Palette.textDim)
    val rw = font.width(rollVal)
    font.drawTop(batch, rollVal, x + w - rw - 4f, cy, Palette.draftingCream); cy -= rowH
    batch.end()

    // separator above the total
    fill(x + 4f, cy + 8f, w - 8f, 1f, Palette.panelEdge)
    batch.begin()
    val total = stack.visibleTotal()
    // The verdict uses fullTotal, so with hidden lines PASS/FAIL can disagree with the visible
    // total shown beside it.
    val pass = stack.passes()
    val totalVal = "$total / ${stack.threshold}  ${if (pass) "PASS" else "FAIL"}"
    val totalColor = if (pass) Palette.ok else Palette.danger
    font.drawTop(batch, "Total", x + 4f, cy, Palette.text)
    val tw = font.width(totalVal)
    font.drawTop(batch, totalVal, x + w - tw - 4f, cy, totalColor)
    batch.end()
}
