/*
 * Holds the UI's shared colors as singleton Color values, each built by colorOf from a packed
 * RGBA8888 int when the object is first accessed, so every caller reads the same named instances.
 */
package com.example.architectgame

import com.badlogic.gdx.graphics.Color

/** The shared UI palette. RGBA8888 ints. */
object Palette {
    // Backgrounds / panels
    val bg: Color = colorOf(0xF3EAD3FF.toInt())
    /**
     * Hex literals of 0x80000000 or more are Long in Kotlin, so .toInt() keeps the same 32 bits as
     * a negative Int, alpha byte FF included.
     */
    val shadow: Color = colorOf(0xC9BF9EFF.toInt())
    val panelDark: Color = colorOf(0xE6DCBEFF.toInt())
    val panel: Color = colorOf(0xEDE4C6FF.toInt())
    val panelEdge: Color = colorOf(0xA89A72FF.toInt())
    val muted: Color = colorOf(0x9C9582FF.toInt())
    // Text
    val text: Color = colorOf(0x2B2826FF)
    /**
     * Literals below 0x80000000 are already Int, so they need no conversion.
     */
    val textDim: Color = colorOf(0x6B6557FF)
    // Accent / state
    val accent: Color = colorOf(0xA86E2CFF.toInt())
    val ok: Color = colorOf(0x4A7A3EFF)
    val okDark: Color = colorOf(0x2F4D27FF)
    val danger: Color = colorOf(0xA83A2AFF.toInt())
    val dangerDark: Color = colorOf(0x6B251AFF)
    val highlight: Color = colorOf(0x4A7A3EFF)
    val lavender: Color = colorOf(0x6E528BFF)
    val draftingCream: Color = colorOf(0x8A6420FF.toInt())

    // Tag-family accents.
    val accentVoice: Color = colorOf(0x2E5A8EFF)
    val accentIdentity: Color = colorOf(0x3D7A8EFF)
}
