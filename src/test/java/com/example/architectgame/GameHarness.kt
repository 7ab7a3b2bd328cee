/*
 * Runs the real game on libGDX's headless backend, with test doubles put into Gdx before the game
 * is made: a proxy GL20 that records every call, a fixed 240 x 540 graphics size and a pointer the
 * test moves. Each test starts from a fresh ArchitectGame with no save file. It advances the game
 * one render call at a time through frame, tap and drag, and reads or sets private screen fields
 * by reflection. The order in startGame matters: the headless application's constructor fills
 * Gdx's fields first, the next lines replace them, and only then is the game created and resized.
 */
package com.example.architectgame

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle
import org.junit.After
import org.junit.Before
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/**
 * Test helper: runs the real ArchitectGame on libGDX's headless backend, with a GL that does
 * nothing (and records the calls it gets), a 240 x 540 screen (one pixel per world unit) and a
 * pointer the test moves.
 */
abstract class GameHarness {
    lateinit var game: ArchitectGame
    private lateinit var app: HeadlessApplication
    private val pointer = Pointer()
    val glCalls = mutableListOf<Pair<String, List<Any?>>>()

    @Before
    fun startGame() {
        // The backend's own loop drives only this empty adapter, so the game renders only when a
        // test calls frame.
        app = HeadlessApplication(object : ApplicationAdapter() {}, HeadlessApplicationConfiguration())
        Gdx.gl = fakeGl()
        // Both Gdx fields point at the same proxy, so calls made through either one are recorded.
        Gdx.gl20 = Gdx.gl
        // Screen and back buffer are both 240 x 540, so Input's scale works out to 1 and a pixel
        // maps to one world unit.
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 240
            override fun getHeight() = 540
            override fun getBackBufferWidth() = 240
            override fun getBackBufferHeight() = 540
        }
        Gdx.input = pointer
        // Removes any save an earlier test left, so no test can continue or load another test's
        // run.
        SaveSystem.delete()
        game = ArchitectGame()
        game.create()
        game.resize(240, 540)
        // One render, so the first screen has run once before the test begins.
        frame()
    }

    @After
    fun stopGame() {
        SaveSystem.delete()
        app.exit()
    }

    fun frame() = game.render()

    /** Presses and releases at a world point, one frame each. */
    fun tap(x: Float, y: Float) {
        // Input counts a tap on the frame the pointer goes up, so the press needs a frame of its
        // own before the release frame; both use the same point, so the drag check never trips.
        pointer.set(x, y, touched = true, just = true)
        frame()
        pointer.set(x, y, touched = false, just = false)
        frame()
    }

    /**
     * Taps the centre, which lies inside the rect at both press and release.
     */
    fun tap(r: Rectangle) = tap(r.x + r.width / 2f, r.y + r.height / 2f)

    /** A press at one point, a drag of [dy] world units up over a few frames, and a release. */
    fun drag(x: Float, y: Float, dy: Float) {
        pointer.set(x, y, touched = true, just = true)
        frame()
        // Four steps of dy / 4 each. Input compares the total distance from the press point, so
        // any dy above 6 counts as a drag and the release is no tap: with dy 8 the steps reach 2,
        // 4, 6 and then 8.
        for (i in 1..4) {
            pointer.set(x, y + dy * i / 4f, touched = true, just = false)
            frame()
        }
        pointer.set(x, y + dy, touched = false, just = false)
        frame()
    }

    /**
     * These are getters, so they follow game.state and game.screen when the game replaces them.
     */
    val state get() = game.state
    val screen get() = game.screen

    /** Reads a private field of a screen, for the layout a player sees but a test can't. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * is not found.
     */
    fun setField(owner: Any, name: String, value: Any?) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    /**
     * libGDX input counts y down from the top, so set flips world y against the 540 height: world
     * y 100 becomes pixel y 440. toInt drops any fraction.
     */
    private class Pointer : MockInput() {
        var px = 0
        var py = 0
        var touched = false
        var just = false

        fun set(x: Float, y: Float, touched: Boolean, just: Boolean) {
            px = x.toInt()
            py = (540f - y).toInt()
            this.touched = touched
            this.just = just
        }

        override fun getX() = px
        override fun getY() = py
        override fun getX(pointer: Int) = px
        override fun getY(pointer: Int) = py
        override fun isTouched() = touched
        override fun justTouched() = just
    }

    /**
     * Records every GL call, then answers just enough for libGDX setup. Shaders compile and
     * programs link, framebuffers report complete, object creators return ids counting up from 1,
     * and logs and strings come back empty. Any other call returns the zero of its primitive
     * return type, or null.
     */
    private fun fakeGl(): GL20 {
        var ids = 0
        return Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, m, args ->
            glCalls += m.name to (args?.toList() ?: emptyList())
            when (m.name) {
                "glGetShaderiv", "glGetProgramiv" -> {
                    // Only the compile and link status queries get GL_TRUE; any other parameter
                    // reads 0.
                    val ok = args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS
                    (args[2] as IntBuffer).put(0, if (ok) GL20.GL_TRUE else 0)
                    null
                }
                "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
                "glCreateShader", "glCreateProgram", "glGenTexture", "glGenBuffer",
                "glGenFramebuffer", "glGenRenderbuffer" -> ++ids
                "glGetShaderInfoLog", "glGetProgramInfoLog", "glGetString" -> ""
                else -> when (m.returnType) {
                    Int::class.javaPrimitiveType -> 0
                    Boolean::class.javaPrimitiveType -> false
                    Float::class.javaPrimitiveType -> 0f
                    else -> null
                }
            }
        } as GL20
    }
}
