/*
 * Tests PropertyManager on the app preferences directly and, through launch, the version check run
 * at start. The starter is always owned, duplicates and NONE turn into rubies, and removing the
 * selected racket moves the selection. Rubies stay within 0 to MAX_RUBIES, listeners run once when
 * added and on each save, and a changed stored version either pays or rolls state back.
 */
package me.lkl.royalrackets.properties

import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.item.Rarity
import me.lkl.royalrackets.launch
import me.lkl.royalrackets.properties
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_ITEMS
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_LAST_VERSION
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_RUBIES
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_SELECTED_RACKET
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_USERNAME

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyManagerTest {
    private val pm = properties()

    @Test
    fun aDuplicateIsPaidInRubiesAndTheStarterIsAlwaysOwned() {
        // Neither the second GLUE nor NONE enters the inventory; together they pay 300 plus the
        // legendary value.
        pm.addToInventory(Racket.GLUE)
        pm.addToInventory(Racket.GLUE)
        pm.addToInventory(Racket.NONE)
        assertEquals(300 + Rarity.LEGENDARY.rubiesValue, pm[P_RUBIES])
        assertEquals(listOf(Racket.STARTER, Racket.GLUE), pm.getInventory())

        pm.saveInventory(listOf(Racket.GLUE))
        // A saved list without the starter gets it appended at the end.
        assertEquals(listOf(Racket.GLUE, Racket.STARTER), pm.getInventory())
    }

    @Test
    fun removingTheSelectedRacketSelectsAnotherButTheStarterStays() {
        pm.saveInventory(listOf(Racket.STARTER, Racket.GLUE, Racket.SWAP))
        pm.save(P_SELECTED_RACKET, "GLUE")
        pm.removeFromInventory(Racket.GLUE)
        // The selection moves to another owned racket.
        assertEquals("SWAP", pm[P_SELECTED_RACKET])
        pm.removeFromInventory(Racket.SWAP)
        assertEquals("STARTER", pm[P_SELECTED_RACKET])
        pm.removeFromInventory(Racket.STARTER)
        // The starter cannot be removed.
        assertEquals(listOf(Racket.STARTER), pm.getInventory())
    }

    @Test
    fun rubiesStayWithinZeroAndTheMaximum() {
        pm.addRubies(-1000)
        assertEquals(0, pm[P_RUBIES])
        pm.addRubies(PropertyManager.MAX_RUBIES + 5)
        assertEquals(PropertyManager.MAX_RUBIES, pm[P_RUBIES])
    }

    @Test
    fun listenersHearEverySave() {
        val heard = mutableListOf<Any?>()
        pm.addValueChangeListenerAndRunOnce(P_ITEMS) { heard += it }
        pm.addToInventory(Racket.GLUE)
        // The first value comes from the run when the listener is added; the stored form is the
        // names joined by commas.
        assertEquals(listOf<Any?>("STARTER", "STARTER,GLUE"), heard)
    }

    @Test
    fun aNewVersionPaysOnceAndACheaterIsRolledBack() {
        // A first launch pays 325 and records 1.4.2, and a second launch with that version stored
        // pays nothing more.
        val fresh = launch().propertyManager
        assertEquals(325, fresh[P_RUBIES])
        assertEquals("1.4.2", fresh[P_LAST_VERSION])
        launch()
        assertEquals(325, properties()[P_RUBIES])

        val rackets = Racket.obtainableRacketsSortedByRarity()
        // Launching over 1.4.1 with 5000 rubies and every obtainable racket leaves 25 rubies and
        // at most nine rackets, none of them collectible.
        val cheater = launch {
            it.save(P_LAST_VERSION, "1.4.1")
            it.save(P_RUBIES, 5000)
            it.saveInventory(rackets)
        }.propertyManager
        assertEquals(25, cheater[P_RUBIES])
        val kept = cheater.getInventory()
        assertTrue(kept.size <= 9)
        assertFalse(kept.any { it.rarity == Rarity.COLLECTIBLE })
        val fewLeft = launch {
            it.save(P_LAST_VERSION, "1.4.1")
            it.save(P_RUBIES, 5000)
            it.saveInventory(listOf(Racket.GLUE, Racket.SWAP, Racket.CASINO, Racket.PARASITE))
        }
        // With only these four stored, nothing but the starter remains.
        assertEquals(listOf(Racket.STARTER), fewLeft.propertyManager.getInventory())

        // 900 rubies from 1.4.1 under the name Bo grow by 25 to 925; the same amount from 1.3.9 as
        // player_one falls to 25, while the username is kept.
        val honest = launch(username = "Bo") { it.save(P_LAST_VERSION, "1.4.1"); it.save(P_RUBIES, 900) }
        assertEquals(925, honest.propertyManager[P_RUBIES])
        val playerOne = launch(username = "player_one") { it.save(P_LAST_VERSION, "1.3.9"); it.save(P_RUBIES, 900) }
        assertEquals("player_one", playerOne.propertyManager[P_USERNAME])
        assertEquals(25, playerOne.propertyManager[P_RUBIES])
    }
}
