/*
 * Every curve clamps t first, so inputs outside the range return an endpoint; the out curves slow
 * toward 1, and the inOut curves are symmetric about 0.5.
 */
package com.example.architectgame

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/** Easing curves — each maps an input progress t ∈ [0,1] to an output progress ∈ [0,1]. */
object Ease {
    fun linear(t: Float) = t.coerceIn(0f, 1f)
    fun outQuad(t: Float): Float { val tt = t.coerceIn(0f, 1f); return 1f - (1f - tt) * (1f - tt) }
    fun outCubic(t: Float): Float { val tt = t.coerceIn(0f, 1f); return 1f - (1f - tt).pow(3) }
    fun inOutCubic(t: Float): Float {
        val tt = t.coerceIn(0f, 1f)
        // Both halves meet at t = 0.5: 4·0.125 = 0.5 and 1 − 1/2 = 0.5.
        return if (tt < 0.5f) 4f * tt * tt * tt else 1f - (-2f * tt + 2f).pow(3) / 2f
    }
    /**
     * At t = 0.5 this gives (1 − 0)·0.5 = 0.5.
     */
    fun inOutCos(t: Float): Float { val tt = t.coerceIn(0f, 1f); return (1f - cos(PI.toFloat() * tt)) * 0.5f }
}
