/*
 * Shows the character's school offers as a scrollable list of envelope cards, and lets the player
 * open one tappable card in a detail view and accept it. Each frame, render updates Input, draws
 * the header, then draws either the list or the detail view, and finally the footer. Which of the
 * two is drawn depends on selectedIndex, where -1 means the list. The footer's BACK and OPEN
 * ENVELOPE buttons change that state or call game.applyAcceptance. The scroll and dragging fields
 * link list scrolling to card taps, so a drag never selects a card.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle

/** Envelope picker: the player taps a school envelope to see its offer and accept it. */
class AcceptanceLettersScreen(private val game: ArchitectGame) : ScreenAdapter() {
    /**
     * Built once, on first access, for the character id held at that moment; later changes to the
     * character do not rebuild the list.
     */
    private val offers: List<SchoolOffer> by lazy {
        SchoolOfferRoster.forCharacter(game.state.character.id)
    }
    /**
     * A value of -1 shows the list; any other value is an index into offers and shows the detail
     * view.
     */
    private var selectedIndex = -1
    /**
     * Offset added to each row's top, kept within 0 and maxScroll by drawEnvelopeList.
     */
    private var scroll = 0f
    /**
     * Set true by a press that starts inside the list area and cleared on release; while it is
     * true, card taps are ignored.
     */
    private var dragging = false

    /**
     * viewTop and viewBot bound the visible list, 410 units tall; rowH is the pitch per card,
     * which includes a 4-unit gap.
     */
    private val viewTop = 470f
    private val viewBot = 60f
    private val rowH = 64f
    private val backBtn = Rectangle(8f, 12f, 60f, 32f)
    private val confirmBtn = Rectangle(78f, 12f, 154f, 32f)

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(Palette.bg.r, Palette.bg.g, Palette.bg.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.viewport.apply()
        val ui = game.ui
        ui.batch.projectionMatrix = game.viewport.camera.combined
        ui.shape.projectionMatrix = game.viewport.camera.combined
        // Runs before any drawing, because the list drag and the button taps in this same frame
        // read Input.
        Input.update(game.viewport.worldWidth, game.viewport.worldHeight)

        drawHeader(ui)

        if (selectedIndex >= 0) {
            drawDetailModal(ui)
        } else {
            drawEnvelopeList(ui)
        }
        drawFooter(ui)
    }

    private fun drawHeader(ui: UiKit) {
        ui.fill(0f, 504f, 240f, 36f, Palette.panel)
        ui.fill(0f, 502f, 240f, 2f, Palette.panelEdge)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, "ACCEPTANCE LETTERS", 6f, 534f, Palette.text)
        ui.font.drawTop(ui.batch, game.state.character.name, 6f, 518f, Palette.textDim)
        val hint = "TAP AN ENVELOPE"
        ui.font.drawTop(
            ui.batch, hint,
            234f - ui.font.width(hint), 518f, Palette.accent
        )
        ui.batch.end()
    }

    private fun drawEnvelopeList(ui: UiKit) {
        // Example: 4 offers give 256 content height against a 410 view, so maxScroll is 0; 8
        // offers give 512, so maxScroll is 102.
        val viewH = viewTop - viewBot
        val contentH = offers.size * rowH
        val maxScroll = (contentH - viewH).coerceAtLeast(0f)
        val area = Rectangle(8f, viewBot, 224f, viewH)
        if (Input.justPressed && area.contains(Input.x, Input.y)) dragging = true
        if (!Input.pressed) dragging = false
        // Scroll grows with deltaY, and rowTop grows with scroll, so dragging in the positive y
        // direction moves the rows up.
        if (dragging) scroll += Input.deltaY
        // Clamped after the drag is added, so overshooting past either end just sticks at 0 or
        // maxScroll.
        scroll = scroll.coerceIn(0f, maxScroll)

        ui.withClip(game.viewport, 4f, viewBot, 232f, viewH) {
            offers.forEachIndexed { idx, offer ->
                val rowTop = viewTop - idx * rowH + scroll
                val rowBot = rowTop - (rowH - 4f)
                // Skips rows lying wholly below the view or more than one row above it; the clip
                // trims rows that are partly visible.
                if (rowTop < viewBot || rowBot > viewTop + rowH) return@forEachIndexed
                drawEnvelopeCard(ui, offer, rowBot, rowH - 4f, idx)
            }
        }
    }

    private fun drawEnvelopeCard(
        ui: UiKit, offer: SchoolOffer,
        y: Float, h: Float, index: Int,
    ) {
        val school = ContentRegistry.school(offer.schoolId)
        // Locked and rejected offers are drawn dark with a muted name and cannot be selected.
        val locked = offer.status == OfferStatus.LOCKED_FINANCIAL
        val rejected = offer.status == OfferStatus.REJECTED
        val tappable = !locked && !rejected
        val r = Rectangle(12f, y, 216f, h)
        val bg = when {
            locked -> Palette.panelDark
            rejected -> Palette.panelDark
            else -> Palette.panel
        }
        // Rejected is checked before locked, and any status not listed, such as ACCEPTED, gets the
        // ok colour.
        val edge = when {
            rejected -> Palette.muted
            locked -> Palette.danger
            offer.status == OfferStatus.ACCEPTED_WITH_SCHOLARSHIP -> Palette.lavender
            offer.status == OfferStatus.ACCEPTED_WITH_AID -> Palette.accent
            else -> Palette.ok
        }
        // A drop shadow offset one unit right and one unit down.
        ui.fill(r.x + 1f, r.y - 1f, r.width, 2f, Palette.shadow)
        ui.fill(r.x, r.y, r.width, r.height, bg)
        ui.outline(r.x, r.y, r.width, r.height, Palette.panelEdge)
        ui.fill(r.x, r.y, 3f, r.height, edge)
        ui.batch.begin()
        ui.font.drawTop(ui.batch, school?.name ?: offer.schoolId, r.x + 8f, r.y + r.height - 4f,
            if (tappable) Palette.text else Palette.muted)
        val loc = school?.location ?: ""
        ui.font.drawTop(ui.batch, loc, r.x + 8f, r.y + r.height - 16f, Palette.textDim)
        ui.font.drawTop(ui.batch, statusLabel(offer.status), r.x + r.width - ui.font.width(statusLabel(offer.status)) - 8f, r.y + r.height - 4f, edge)
        // A scholarship line takes priority; otherwise a positive remaining total shows as GAP
        // when locked and as AID GAP otherwise; with no gap, the first 40 characters of the vibe
        // are shown.
        val sub = when {
            offer.scholarship != null -> "\$${offer.scholarship.annualAward}/yr · GPA ${offer.scholarship.requiresGpa}+"
            locked && offer.remainingTotal > 0 -> "GAP: \$${offer.remainingTotal}"
            offer.remainingTotal > 0 -> "AID GAP: \$${offer.remainingTotal}"
            else -> school?.vibe?.take(40) ?: ""
        }
        ui.font.drawTop(ui.batch, sub, r.x + 8f, r.y + 14f, Palette.textDim)
        ui.batch.end()
        // A tap selects the card only when the offer is tappable and no drag is in progress.
        if (tappable && !dragging && Input.tappedIn(r)) selectedIndex = index
    }

    private fun drawDetailModal(ui: UiKit) {
        // selectedIndex is only set from a tappable card in the list, so it is a valid index here.
        val offer = offers[selectedIndex]
        val school = ContentRegistry.school(offer.schoolId)

        ui.fill(0f, 60f, 240f, 442f, Palette.bg)
        ui.panel(8f, 64f, 224f, 434f, school?.name ?: offer.schoolId)
        ui.sectionLine(16f, 477f, 208f, school?.location ?: "")

        ui.batch.begin()
        // A cursor that moves down from the top; each block subtracts the height returned by
        // drawWrappedTop plus a gap.
        var y = 466f
        // A null school makes vibe null, which counts as blank, so the school!! below is reached
        // only when the school exists.
        if (!school?.vibe.isNullOrBlank()) {
            val h = ui.font.drawWrappedTop(ui.batch, school!!.vibe, 16f, y, 208f, Palette.text)
            y -= h + 8f
        }
        ui.font.drawTop(ui.batch, "PROS", 16f, y, Palette.ok)
        y -= 12f
        (school?.pros ?: emptyList()).forEach { p ->
            val h = ui.font.drawWrappedTop(ui.batch, "+ $p", 16f, y, 208f, Palette.text)
            y -= h + 2f
        }
        y -= 4f
        ui.font.drawTop(ui.batch, "CONS", 16f, y, Palette.danger)
        y -= 12f
        (school?.cons ?: emptyList()).forEach { c ->
            val h = ui.font.drawWrappedTop(ui.batch, "- $c", 16f, y, 208f, Palette.text)
            y -= h + 2f
        }
        y -= 6f
        if (offer.scholarship != null) {
            val sc = offer.scholarship
            ui.font.drawTop(ui.batch, "SCHOLARSHIP", 16f, y, Palette.lavender)
            y -= 12f
            ui.font.drawTop(ui.batch, sc.name, 16f, y, Palette.text)
            y -= 11f
            ui.font.drawTop(ui.batch, "\$${sc.annualAward}/yr · GPA ${sc.requiresGpa}+", 16f, y, Palette.accent)
            y -= 11f
            if (sc.description.isNotBlank()) {
                val h = ui.font.drawWrappedTop(ui.batch, sc.description, 16f, y, 208f, Palette.textDim)
                y -= h + 4f
            }
        }
        if (offer.flavorText.isNotBlank()) {
            y -= 4f
            // The flavor text comes last, so its height is not subtracted.
            ui.font.drawWrappedTop(ui.batch, "\"${offer.flavorText}\"", 16f, y, 208f, Palette.draftingCream)
        }
        ui.batch.end()
    }

    private fun drawFooter(ui: UiKit) {
        ui.fill(0f, 0f, 240f, 56f, Palette.panel)
        ui.fill(0f, 56f, 240f, 1f, Palette.panelEdge)

        if (selectedIndex >= 0) {
            if (ui.button(backBtn, "BACK", Palette.panelDark, Palette.text)) {
                selectedIndex = -1
            }
            // If the registry has no school for this id, nothing happens and the detail view stays
            // open.
            if (ui.button(confirmBtn, "OPEN ENVELOPE", Palette.ok, Palette.bg)) {
                val offer = offers[selectedIndex]
                ContentRegistry.school(offer.schoolId)?.let { school ->
                    game.applyAcceptance(school, offer)
                }
            }
        } else {
            ui.batch.begin()
            ui.font.drawTop(ui.batch, "FOUR ENVELOPES. ONE LIFE.", 12f, 40f, Palette.textDim)
            ui.font.drawTop(ui.batch, "PICK CAREFULLY.", 12f, 26f, Palette.textDim)
            ui.batch.end()
        }
    }

    /**
     * An exhaustive when over the enum with no else, so adding an OfferStatus requires a new label
     * here before the code compiles.
     */
    private fun statusLabel(s: OfferStatus) = when (s) {
        OfferStatus.ACCEPTED -> "ACCEPTED"
        OfferStatus.ACCEPTED_WITH_AID -> "+ AID"
        OfferStatus.ACCEPTED_WITH_SCHOLARSHIP -> "+ MERIT"
        OfferStatus.LOCKED_FINANCIAL -> "LOCKED"
        OfferStatus.REJECTED -> "REJECTED"
    }
}
