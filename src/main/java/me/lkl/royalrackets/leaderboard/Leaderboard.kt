package me.lkl.royalrackets.leaderboard

import java.util.Calendar
import java.util.Date

/**
 * A leaderboard.
 */
class Leaderboard {

    // Data
    lateinit var rankings: MutableMap<String, Ranking>

    companion object {
        // Max number of entries
        const val MAX_ENTRIES = 20

        // Best number of digits to keep
        const val DATE_ACCURACY = 7

        // Slightly hacky way of determining millisecond timestamp precision.
        // As of now, it is a safe assumption that all timestamps will be 13 characters long.
        val MS_TIMESTAMP_LENGTH = System.currentTimeMillis().toString().length

        /**
         * Creates a [Leaderboard] from serialized data.
         *
         * @param data the serialized leaderboard
         * @return the [Leaderboard]
         */
        fun fromData(data: String): Leaderboard {
            val leaderboard = Leaderboard()
            try {
                leaderboard.fromData(data)
            } catch (e: Exception) {
                e.printStackTrace()
                leaderboard.rankings = mutableMapOf()
            }
            return leaderboard
        }
    }

    /**
     * Updates the leaderboard using serialized data replacing any existing entries.
     *
     * @param data the serialized leaderboard
     */
    fun fromData(data: String) {
        if (data.isBlank()) {
            rankings = mutableMapOf()
            return
        }

        // Parse
        rankings = data.split(",").map {
            val s = it.split(":")
            // A malformed entry gets an empty username so the filter below drops it.
            if (s.size != 3) return@map Ranking("", 0, Date())
            // Stored dates keep only their first DATE_ACCURACY digits, so zeros are padded back:
            // "1700000" becomes 1700000000000 ms.
            var date = Date((s[2] + "0".repeat(MS_TIMESTAMP_LENGTH - DATE_ACCURACY)).toLong())
            // Dates before the fixed cutoff or after now are replaced by the current time.
            if (date.before(Date(1672531200000L)) || date.after(Date()))
                date = Date() // Prevent invalid and future dates
            Ranking(s[0], s[1].toInt(), date)
        }.associateBy { it.username }.filter { it.key.isNotEmpty() }.toMutableMap()

        filterOutLowRankings()
    }

    /**
     * Adds a new ranking.
     *
     * @param username the username
     * @param score the score
     */
    fun addRanking(username: String, score: Int) {
        val ranking = Ranking(username, score, Date())
        // Replaces any earlier entry for this username, even one with a higher score.
        rankings[username] = ranking
        filterOutLowRankings()
    }

    /**
     * Merges the leaderboard with another according to modification dates. Leaderboard entries with
     * higher modification dates will replace existing ones.
     *
     * @param other the other [Leaderboard]
     */
    fun merge(other: Leaderboard) {
        other.rankings.forEach {
            val username = it.key
            val ranking = it.value

            val existingRanking = rankings[username]
            if (existingRanking == null) {
                rankings[username] = ranking
                return@forEach
            }

            // Check based on the differences of each date's worst measurement inaccuracy to account for measurement inaccuracies
            val date = Calendar.getInstance()
            // The incoming date is widened by the truncation error (999999 ms at 13 digits), so it
            // wins unless the existing one is more than that later.
            date.timeInMillis = ranking.dateMeasured.time + getMaxInaccuracy()

            val existingDate = Calendar.getInstance()
            existingDate.timeInMillis = existingRanking.dateMeasured.time

            if (date.after(existingDate))
                rankings[username] = ranking // Override with newer met
        }
        filterOutLowRankings()
    }

    /**
     * Calculates the maximum timestamp measurement inaccuracy caused by the bad timestamp accuracy
     * used before.
     *
     * (ex. 0 -> 123 0:123, 0:999 || 0 -> 120 0:120, 0:199)
     *
     * @return the maximum possible inaccuracy in milliseconds
     */
    private fun getMaxInaccuracy(): Long {
        // With 13-digit timestamps this is six nines, the span lost when stored dates are
        // truncated.
        return "9".repeat(MS_TIMESTAMP_LENGTH - DATE_ACCURACY).toLong()
    }

    /**
     * Removes all entries beyond the max amount of entries.
     */
    private fun filterOutLowRankings () {
        if (rankings.size <= MAX_ENTRIES) return
        // The sort is stable, so equal scores keep their map order.
        val entries = rankings.values.sortedByDescending { it.score }.take(MAX_ENTRIES)
        rankings = entries.associateBy { it.username }.toMutableMap()
    }

    /**
     * Generates a (shortened) serialized string from the leaderboard. Only keeps 20 entries.
     * Dates have their milliseconds truncated as well.
     *
     * @return the string
     */
    fun toData(): String {
        val data = rankings.values.joinToString(",", limit = MAX_ENTRIES, truncated = "") {
            "${it.username}:${it.score}:${it.dateMeasured.time.toString().padStart(DATE_ACCURACY, '0').substring(0, DATE_ACCURACY)}"
        }
        if (data.length > 512) // Prevent very long usernames from causing issues
            // Cutting at 512 may split an entry; everything after the last comma is dropped.
            return data.substring(0, 512).substringBeforeLast(",")
        return data
    }
}
