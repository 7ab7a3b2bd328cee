/*
 * Launches AndroidLauncher under Robolectric and checks four things: the manifest lists it as the
 * package's launcher activity, setup makes the activity Gdx.app with a new ArchitectGame as its
 * listener, the app name resolves to ARCHITECT, and the activity's theme is Theme_ArchitectGame.
 * The shadow on AndroidGraphics lets libGDX's GL ES 2 check pass, so initialize runs without a
 * real GL context.
 */
package com.example.architectgame

import android.content.Intent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidGraphics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The phone's start, launched from the manifest under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidLauncherTest.ShadowAndroidGraphics::class])
class AndroidLauncherTest {

    /** Robolectric has no EGL, so the GL ES 2 probe answers yes; nothing draws here. */
    @Implements(value = AndroidGraphics::class, isInAndroidSdk = false)
    class ShadowAndroidGraphics {
        /**
         * Replaces the backend's own GL ES 2 probe, so the startup check passes and initialize
         * goes on.
         */
        @Implementation
        protected fun checkGL20(): Boolean = true
    }

    @Test
    fun launcherActivityHandsANewArchitectGameToLibgdx() {
        // Built but not yet created, which is enough to read the package name and reach the
        // package manager.
        val launch = Robolectric.buildActivity(AndroidLauncher::class.java).get()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(launch.packageName)
        // single() fails the test if no activity, or more than one, answers MAIN with the LAUNCHER
        // category in this package.
        assertEquals(AndroidLauncher::class.java.name,
            launch.packageManager.queryIntentActivities(main, 0).single().activityInfo.name)

        // setup() takes the activity through onCreate to resume, so initialize has run and Gdx.app
        // is set.
        val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        assertSame(activity, Gdx.app)
        assertTrue(activity.applicationListener is ArchitectGame)
        assertEquals("ARCHITECT", activity.getString(R.string.app_name))
        assertEquals(R.style.Theme_ArchitectGame,
            activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
    }
}
