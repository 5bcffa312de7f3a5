/*
 * Checks club lookup around the Linz arena, with x as longitude and y as latitude: a racket is
 * found within about 300 m, the nearest club and its distance are reported, and the direction
 * points from the user toward the club.
 */
package me.lkl.royalrackets.location

import me.lkl.royalrackets.item.Racket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTLocationTest {
    private val club = TTLocation.TIPSARENA_LINZ

    @Test
    fun aClubsRacketIsFoundWithinThreeHundredMetres() {
        // 0.0034 degrees of longitude are about 250 m at this latitude, 0.0045 about 335 m
        assertEquals(Racket.ROCKET, TTLocation.getRacketByLocation(club.x + 0.0034, club.y))
        assertNull(TTLocation.getRacketByLocation(club.x + 0.0045, club.y))
        // 0.009 degrees of latitude are about 1000 m at any longitude, so the distance must be
        // within 5 m of that.
        val (nearest, distance) = TTLocation.getClosestLocationWithDistance(club.x, club.y + 0.009)
        assertEquals(club, nearest)
        assertEquals(1000f, distance, 5f)
    }

    @Test
    fun theDirectionPointsTowardsTheClub() {
        assertEquals(CardinalPoints.SOUTH, TTLocation.calculateDirection(club.x, club.y + 0.009, club))
        assertEquals(CardinalPoints.WEST, TTLocation.calculateDirection(club.x + 0.013, club.y, club))
        // A user south-west of the club is sent north-east.
        assertEquals(CardinalPoints.NORTH_EAST, TTLocation.calculateDirection(club.x - 0.013, club.y - 0.009, club))
    }
}
