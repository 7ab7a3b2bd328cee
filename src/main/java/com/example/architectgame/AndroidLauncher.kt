package com.example.architectgame

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration

/** The phone's start: hands a new ArchitectGame to libGDX's Android backend. */
class AndroidLauncher : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(ArchitectGame(), AndroidApplicationConfiguration())
    }
}
