/*
 * Checks the colour arrays gradients build for a phase of 0.3: a static two-colour gradient
 * returns its colours unchanged, while an animated two-colour one and the rainbow return 16
 * colours whose first equals the last, closing the ring. A third colour is rejected.
 */
package me.lkl.royalrackets.animation

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GradientTest {
    @Test
    fun aStaticGradientKeepsItsColoursAndAnAnimatedOneClosesItsRing() {
        assertArrayEquals(intArrayOf(1, 2), TwoColorGradient(false, 1, 2).generateGradient(0.3f))
        for (ring in listOf(TwoColorGradient(true, 0xFF000000.toInt(), 0xFFFFFFFF.toInt()).generateGradient(0.3f), RainbowGradient().generateGradient(0.3f))) {
            assertEquals(16, ring.size)
            assertEquals(ring.first(), ring.last())
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun aTwoColourGradientNeedsTwoColours() {
        TwoColorGradient(false, 1, 2, 3)
    }
}
