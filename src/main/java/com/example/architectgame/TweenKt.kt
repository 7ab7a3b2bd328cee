@file:JvmName("TweenKt")

package com.example.architectgame

fun lerp(from: Float, to: Float, t: Float): Float {
    // Clamping keeps eases that overshoot 1 inside the range: lerp(10, 20, 1.5) gives 20.
    val tt = t.coerceIn(0f, 1f)
    return from + (to - from) * tt
}
