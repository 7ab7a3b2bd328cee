package com.example.architectgame

import com.badlogic.gdx.math.Rectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test per job in the brief, played from the title screen through the real screens. */
class JobsTest : GameHarness() {

    @Test
    fun launchShowsTitleWithLoadedValidContent() {
        assertTrue(screen is TitleScreen)
        assertEquals(7, ContentRegistry.allSchools().size)
        assertTrue(ContentValidator.validate().errors.isEmpty())
        assertTrue(game.tree.getById().isNotEmpty())
    }

    @Test
    fun startOpensAcceptanceLettersWithCharacterModifiers() {
        val character: Character = field(screen!!, "current")
        tap(Rectangle(18f, 28f, 100f, 44f))
        assertTrue(screen is AcceptanceLettersScreen)
        assertEquals(character, state.character)
        assertEquals(10 + (character.starting["design"] ?: 0), state.stats.design)
    }
}
