/*
 * Exercises the Racket and Rarity companions: collection order, drawing by rarity, inventory
 * score, name lookup with a toast on failure, the layered drawable and the lottery's rarity draw.
 * Random behaviour is checked over many draws, 200 rackets and 4000 rarities, so those assertions
 * hold with high likelihood rather than by a fixed seed.
 */
package me.lkl.royalrackets.item

import android.graphics.drawable.LayerDrawable

import me.lkl.royalrackets.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RacketTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theCollectionStartsWithTheStarterThenGoesByRarity() {
        val sorted = Racket.obtainableRacketsSortedByRarity()
        assertEquals(Racket.STARTER, sorted.first())
        // After the starter, rarities must never decrease; only NONE is left out, hence one fewer
        // than all entries.
        assertEquals(sorted.drop(1).map { it.rarity }, sorted.drop(1).map { it.rarity }.sorted())
        assertEquals(Racket.entries.size - 1, sorted.size)
        assertTrue(Racket.NONE !in sorted)
    }

    @Test
    fun aDrawnRacketHasTheRarityAndIsNeverTheStarterOrNone() {
        repeat(200) {
            val racket = Racket.randomRacket(Rarity.COMMON)
            assertEquals(Rarity.COMMON, racket.rarity)
            assertTrue(racket != Racket.STARTER && racket != Racket.NONE)
        }
    }

    @Test
    fun theScoreAddsUpTheRubiesValues() {
        assertEquals(0, Racket.calculateInventoryScore(emptyList()))
        // Each copy counts: the starter is worth 10 and every GLUE 100.
        assertEquals(10 + 100 + 100, Racket.calculateInventoryScore(listOf(Racket.STARTER, Racket.GLUE, Racket.GLUE)))
    }

    @Test
    fun anUnknownNameIsWarnedAbout() {
        // The lookup matches the exact constant name, mixed case included; the all-capitals
        // spelling returns null and shows a toast naming it.
        assertEquals(Racket.HOURGlASS, Racket.valueOfOrWarn("HOURGlASS", context))
        assertNull(Racket.valueOfOrWarn("HOURGLASS", context))
        assertEquals(context.getString(R.string.toast_racket_not_found, "HOURGLASS"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pipsAreAnExtraLayerOnlyForPimpledRubber() {
        assertEquals(3, (Racket.GLUE.createDrawable(context) as LayerDrawable).numberOfLayers)
        // Pimpled rubber adds one layer, so 3 becomes 4.
        assertEquals(4, (Racket.CHINESE.createDrawable(context) as LayerDrawable).numberOfLayers)
    }

    @Test
    fun theLotteryDrawsTheFourGridRaritiesCommonerOnesMoreOften() {
        val counts = List(4000) { Rarity.randomRarity() }.groupingBy { it }.eachCount()
        assertEquals(setOf(Rarity.COMMON, Rarity.SCARCE, Rarity.RARE, Rarity.LEGENDARY), counts.keys)
        assertTrue(counts.getValue(Rarity.COMMON) > counts.getValue(Rarity.SCARCE))
        assertTrue(counts.getValue(Rarity.RARE) > counts.getValue(Rarity.LEGENDARY))
    }
}
