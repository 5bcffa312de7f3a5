/*
 * Maps fixed coordinate pairs to optional rackets and answers nearness and direction queries
 * against them. getRacketByLocation asks getClosestLocationWithDistance for the nearest entry and
 * keeps its racket only within 300 metres. That distance comes from Android's
 * Location.distanceBetween, run against every entry in declaration order. calculateDirection turns
 * the great-circle bearing from calculateBearing into the nearest of the eight CardinalPoints. The
 * companion holds no mutable state, so its calls need no particular order.
 */
package me.lkl.royalrackets.location

import android.location.Location
import me.lkl.royalrackets.item.Racket
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * x is the longitude and y the latitude, and callers pass them in that order. distanceBetween
 * and calculateBearing take the latitude first, so both are handed over as (y, x).
 */
enum class TTLocation(val x: Double, val y: Double, val racket: Racket? = null) {
    SILZ_1(10.929891, 47.262855, Racket.GOLISACK),
    MIEM_1(10.978362, 47.306807, Racket.LONTANO),
    IMST_1(10.739538, 47.234648, Racket.AMBIDEX),
    FULP_1(11.346916, 47.151262, Racket.COMMODUM),
    TFES_1(11.360166, 47.165758, Racket.DOMINANCE),
    WATT_1(11.591289, 47.293034, Racket.AUGENBLICK),
    MILS_1(11.531290, 47.288482, Racket.SILENCE),
    HALT_1(11.503200, 47.280147, Racket.SWAP),
    HALU_1(11.503589, 47.279992, Racket.SWAP),
    RUM_1(11.455915, 47.281559, Racket.RISIKO),
    VOEL_1(11.318833, 47.253973, Racket.AQUATIC),
    ZIRL_1(11.239541, 47.269046, Racket.AQUATIC),
    INZI_1(11.191828, 47.273721, Racket.HONG_KONG),
    TELF_1(11.071171, 47.308934, Racket.GLUE),
    TFES_2(11.326276, 47.119724, Racket.UNORTHODOX),
    INNS_2(11.417667, 47.271795, Racket.IRON_MAN),
    MAST_1(11.424445, 47.272815, Racket.WOLKENKRATZER),
    PSVT_2(11.164383, 47.290203, Racket.UNILATERAL),
    JOCH_1(12.420024, 47.378429, Racket.TWIDDLE),
    KITZ_1(12.395601, 47.446776, Racket.LUCKY_LUKE),
    KIRD_1(12.449185, 47.558560, Racket.TENNIS),
    JOHN_1(12.405305, 47.522573, Racket.NOSTRADAMUS),
    HOPB_1(12.155191, 47.450666, Racket.SCHOPA),
    WORG_1(12.059490, 47.481985, Racket.SCHOPA),
    WORG_2(12.060277, 47.489504, Racket.SCHOPA),
    KIRB_1(12.086894, 47.513014, Racket.PAZIFIST),
    KIRB_2(12.092143, 47.515933, Racket.PAZIFIST),
    KUST_1(12.158410, 47.583736, Racket.SPIDER),
    KUST_2(12.168367, 47.589255, Racket.SPIDER),
    KRAM_2(11.893888, 47.440599, Racket.SERVIZIO),
    KRAM_1(11.883785, 47.447383, Racket.SERVIZIO),
    MNST_1(11.832758, 47.421372, Racket.ONESIDED),
    OCCI_2(10.660949, 47.064220, Racket.HUMIDITAS),
    LECK_1(10.567908, 47.148564, Racket.TANTALOS),
    LECK_2(10.556665, 47.143089, Racket.TANTALOS),
    OCCI_1(10.529832, 46.968247, Racket.HUMIDITAS),
    REUT_1(10.719461, 47.491703, Racket.BABA_WANGA),
    LECH_1(10.703739, 47.487851, Racket.PERFEKTIONIST),
    JENB_1(11.773086, 47.394950, Racket.CHINESE),
    SCHZ_2(11.715421, 47.352678, Racket.CANDLE),
    SCHZ_1(11.715636, 47.352795, Racket.CANDLE),
    PILL_1(11.681009, 47.320782, Racket.ZUGZWANG),
    TIPSARENA_LINZ(14.2713193,48.2926496, Racket.ROCKET),
    KAPFENBERG(15.3053706,47.4463777, Racket.HAO_SHUAI),
    KAPFENBERG_2(15.3276502,47.4608305, Racket.COMBINATION),
    REITHMANNGYMNASIUM(11.4104309,47.2707908, Racket.NEUTRALISATOR),
    BAGGERSEE(11.4468208,47.2660279, Racket.BAGGERSEE),
    ROEMERPARK_RUM(11.4567795,47.2810164, Racket.TECHNIQUE),
    PFARRHEIM_RUM(11.455866, 47.287777, Racket.RAGE),
    ;
    companion object {
        /**
         * Inclusive cutoff in metres: a closest distance of exactly 300 still yields that entry's
         * racket.
         */
        private const val MAX_DISTANCE_METERS = 300f

        /**
         * Returns null either when the nearest entry is farther than the cutoff or when that
         * nearest entry was declared without a racket.
         */
        fun getRacketByLocation(x: Double, y: Double) : Racket? {
            val closestLocation = getClosestLocationWithDistance(x, y)
            if(closestLocation.second > MAX_DISTANCE_METERS) return null
            return closestLocation.first.racket
        }

        /**
         * Linear scan over all entries, so the cost grows with the enum; returns the nearest entry
         * together with its distance in metres.
         */
        fun getClosestLocationWithDistance(x: Double, y: Double) : Pair<TTLocation, Float> {
            val racketsWithDistances = ArrayList<Pair<TTLocation, Float>>()
            for(location in entries) {
                // distanceBetween writes the distance in metres into index 0 of this array.
                val distance = FloatArray(2)
                Location.distanceBetween(y, x, location.y, location.x, distance)
                racketsWithDistances.add(Pair(location, distance[0]))
            }
            var pair : Pair<TTLocation, Float>? = null
            for(e in racketsWithDistances) {
                // Strict comparison keeps the earlier-declared entry on a tie, so declaration
                // order decides between equidistant entries.
                if(pair == null || pair.second > e.second) pair = e
            }
            // Fallback when no location is available
            if (pair == null) pair = Pair(INNS_2, Float.MAX_VALUE)
            return pair
        }

        /**
         * Initial great-circle bearing from start to target, in degrees clockwise from north.
         */
        private fun calculateBearing(startLat : Double, startLong : Double, targetLat: Double, targetLong: Double) : Double {
            val longitude1 = Math.toRadians(startLong)
            val longitude2 = Math.toRadians(targetLong)
            val latitude1 = Math.toRadians(startLat)
            val latitude2 = Math.toRadians(targetLat)

            val longDiff = longitude2 - longitude1

            val y = sin(longDiff) * cos(latitude2)
            val x = cos(latitude1) * sin(latitude2) - sin(latitude1) * cos(latitude2) * cos(longDiff)

            // atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps this to
            // [0, 360), e.g. -90 becomes 270 and 45 stays 45.
            val bearing = Math.toDegrees(atan2(y, x))
            return (bearing+360) % 360
        }

        /**
         * Picks the compass point whose bearing is angularly closest to the bearing from the start
         * to the given entry.
         */
        fun calculateDirection(startLong : Double, startLat : Double, location: TTLocation) : CardinalPoints {
            val bearing = calculateBearing(startLat, startLong, location.y, location.x)
            var minElem : CardinalPoints? = null
            var minValue = 0.0
            for(e in CardinalPoints.entries) {
                // Angular distance, wrapping around 360 degrees
                val diff = abs(e.bearing - bearing)
                // Taking the shorter way round makes a bearing of 350 score 10 against NORTH
                // rather than 350, so it resolves to NORTH instead of NORTH_WEST, which scores 35.
                val v = minOf(diff, 360 - diff)
                // Strict comparison means a bearing exactly between two points, such as 22.5,
                // resolves to the earlier entry, here NORTH.
                if(minElem == null || minValue > v) {
                    minElem = e
                    minValue = v
                }
            }

            // This fallback applies only if CardinalPoints has no entries.
            return minElem ?: CardinalPoints.NORTH
        }
    }
}
