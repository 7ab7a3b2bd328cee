package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.ShaderProgram

/**
 * Renders the frame into a framebuffer, then composites it onto the screen through the CRT
 * shader. Draws made between [begin] and [end] are captured by the FBO.
 *
 * When [enabled] is false, [begin]/[end] are no-ops and the frame draws straight to the screen.
 */
class CrtPostProcess {
    private var shader: ShaderProgram? = null
    private var fbo: FrameBuffer? = null
    private var fboWidth = 0
    private var fboHeight = 0
    private var initialized = false
    private var capturingThisFrame = false

    var enabled = false

    fun create() {
        // Suppress errors about unused attributes/uniforms in pedantic mode.
        ShaderProgram.pedantic = false
        val vert = Gdx.files.internal("shaders/crt.vert").readString()
        val frag = Gdx.files.internal("shaders/crt.frag").readString()
        val s = ShaderProgram(vert, frag)
        if (!s.isCompiled) {
            Gdx.app?.error("CrtPostProcess", "shader failed to compile: ${s.log}")
            s.dispose()
            // Leaving initialized false makes begin and end no-ops, so frames draw straight to the
            // screen.
            enabled = false
            return
        }
        shader = s
        allocateFbo(Gdx.graphics.backBufferWidth, Gdx.graphics.backBufferHeight)
        initialized = true
    }

    private fun allocateFbo(w: Int, h: Int) {
        // A zero size, as from a minimized window, keeps the previous buffer.
        if (w <= 0 || h <= 0) return
        fbo?.dispose()
        fbo = FrameBuffer(Pixmap.Format.RGBA8888, w, h, false).apply {
            colorBufferTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
        fboWidth = w
        fboHeight = h
    }

    fun resize(width: Int, height: Int) {
        // Resized while disabled too, so enabling later draws at the current size.
        if (!initialized) return
        if (width != fboWidth || height != fboHeight) allocateFbo(width, height)
    }

    /** Binds the FBO so the rest of the frame draws offscreen. */
    fun begin() {
        // Reset every frame, so end only unbinds a buffer that this frame's begin bound, even if
        // enabled changes mid-frame.
        capturingThisFrame = false
        if (!initialized || !enabled) return
        val f = fbo ?: return
        f.begin()
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        capturingThisFrame = true
    }

    /** Unbinds the FBO and draws its texture to the screen through the CRT shader. */
    fun end(ui: UiKit) {
        if (!capturingThisFrame) return
        capturingThisFrame = false
        val f = fbo ?: return
        val s = shader ?: return
        // Unbind before sampling, so the texture is not read while still the render target.
        f.end()

        val screenW = Gdx.graphics.width.toFloat()
        val screenH = Gdx.graphics.height.toFloat()
        // Maps one unit to one screen pixel with the origin at the bottom left.
        val cam = OrthographicCamera(screenW, screenH)
        cam.position.set(screenW / 2f, screenH / 2f, 0f)
        cam.update()
        ui.batch.projectionMatrix = cam.combined
        ui.batch.shader = s
        ui.batch.begin()
        // Set after batch.begin, which binds the shader.
        s.setUniformf("u_resolution", screenW, screenH)
        // FBO texture rows run bottom-up, so flipY keeps the image upright.
        ui.batch.draw(
            f.colorBufferTexture,
            0f, 0f, screenW, screenH,
            0, 0, f.colorBufferTexture.width, f.colorBufferTexture.height,
            false, true,
        )
        ui.batch.end()
        // Restores the default shader so later batch draws skip the CRT effect.
        ui.batch.shader = null
    }

    fun dispose() {
        fbo?.dispose()
        shader?.dispose()
        fbo = null
        shader = null
        initialized = false
    }
}
