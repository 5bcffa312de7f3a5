/*
 * Tests the leaderboard's text form and rules: entries are name:score:stamp joined by commas,
 * where a stamp is the first DATE_ACCURACY digits of a millisecond time, as stamp builds it.
 */
package me.lkl.royalrackets.leaderboard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LeaderboardTest {
    private val now = System.currentTimeMillis()
    private fun stamp(millis: Long) = millis.toString().take(Leaderboard.DATE_ACCURACY)

    @Test
    fun storedDataIsReadBackWithMalformedEntriesDroppedAndBadDatesReplaced() {
        // "broken" lacks fields and is dropped; Bob's stamp lies in the future and is pulled back
        // to no later than now, and Cy's tiny one is replaced by a time at least now.
        val leaderboard = Leaderboard.fromData("Ada:10:${stamp(now)},broken,Bob:5:${stamp(now + 10_000_000_000)},Cy:3:0000001")
        assertEquals(setOf("Ada", "Bob", "Cy"), leaderboard.rankings.keys)
        assertTrue(leaderboard.rankings.getValue("Bob").dateMeasured.time <= System.currentTimeMillis())
        assertTrue(leaderboard.rankings.getValue("Cy").dateMeasured.time >= now)

        val again = Leaderboard.fromData(leaderboard.toData())
        assertEquals(leaderboard.rankings.mapValues { it.value.score }, again.rankings.mapValues { it.value.score })
        assertTrue(Leaderboard.fromData("").rankings.isEmpty())
        // A score that is not a number drops the entry.
        assertTrue(Leaderboard.fromData("Ada:ten:${stamp(now)}").rankings.isEmpty())
    }

    @Test
    fun mergingKeepsTheNewerRankingOfEachPlayer() {
        val mine = Leaderboard.fromData("Ada:10:${stamp(now)},Bob:50:${stamp(now)}")
        val theirs = Leaderboard.fromData("Ada:99:${stamp(now - 100_000_000)},Bob:70:${stamp(now)},Cy:3:${stamp(now)}")
        // Ada's incoming entry is older, so 10 stays; Bob's has the same stamp and its 70 replaces
        // 50; Cy is new and added.
        mine.merge(theirs)
        assertEquals(mapOf("Ada" to 10, "Bob" to 70, "Cy" to 3), mine.rankings.mapValues { it.value.score })
    }

    @Test
    fun onlyTheBestTwentyAreKept() {
        val leaderboard = Leaderboard.fromData("")
        (1..25).forEach { leaderboard.addRanking("p$it", it) }
        assertEquals(20, leaderboard.rankings.size)
        assertEquals(6, leaderboard.rankings.values.minOf { it.score })
        assertEquals(20, leaderboard.toData().split(",").size)
    }
}
