/*
 * Drives the profile screen of MainActivity under Robolectric, one behaviour per test: greeting
 * and version, random racket choice, club rackets found by location, the lottery, the local
 * leaderboard, the shop and the daily bonus. Each test starts the activity through launch with a
 * stored username and optional setup, then switches to the profile tab, which has to happen before
 * any profile view is looked up. Clicks are followed by idle so posted work, animations and sheets
 * settle, and results are read back both from views and from the stored properties. The
 * preferences persist across launches within one test, so a second profile sees what the first one
 * wrote.
 */
package me.lkl.royalrackets

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import java.util.Calendar

import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.leaderboard.Leaderboard
import me.lkl.royalrackets.leaderboard.Ranking
import me.lkl.royalrackets.location.TTLocation
import me.lkl.royalrackets.properties.PropertyManager
import me.lkl.royalrackets.view.AnimatedCounterView

import nl.dionsegijn.konfetti.xml.KonfettiView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Launches with [username] stored (nothing stored when null) and [setup] applied to the
     * preferences, then opens the profile tab so its views exist.
     */
    private fun profile(username: String? = "Ada", setup: (PropertyManager) -> Unit = {}) =
        launch(username, setup).apply { showProfile() }

    /**
     * [slot] is the id of an included item layout; the racket name is read from its R.id.item_name
     * child, so the same helper serves the selected and the location slots.
     */
    private fun MainActivity.racketIn(slot: Int) =
        findViewById<View>(slot).findViewById<TextView>(R.id.item_name).text.toString()

    private fun MainActivity.button(id: Int) = findViewById<View>(id)

    @Test
    fun profileShowsTheUsernameVersionAndSelectedRacket() {
        val activity = profile()
        // The greeting is built from the stored username and the version line from the app's
        // version.
        assertEquals("Hello, Ada!", activity.findViewById<TextView>(R.id.profile_usernames_blade).text)
        assertEquals("Version 1.4.2", activity.findViewById<TextView>(R.id.profile_version).text)
        assertEquals("Starter", activity.racketIn(R.id.profile_selected_racket))
        // Tapping the selected racket opens a sheet titled with its name, and that sheet lists the
        // starter's feature text.
        activity.findViewById<View>(R.id.profile_selected_racket).performClick()
        idle()
        assertTrue(activity.sheet("Starter").texts().contains(activity.getString(R.string.racket_starter_feature)))
    }

    @Test
    fun theRandomButtonPicksAnotherOwnedRacketButNeverTheStarter() {
        val alone = profile()
        // With only the starter owned there is nothing else to pick, so 250 ms later the card has
        // not started to turn.
        alone.button(R.id.random_button).performClick()
        idle(250)
        assertEquals(0f, alone.findViewById<View>(R.id.profile_selected_racket).rotationY)

        val activity = profile { it.addToInventory(Racket.GLUE) }
        // GLUE is the only owned racket besides the starter, so every draw must land on it; 1100
        // ms lets each turn finish before the next click.
        repeat(3) {
            activity.button(R.id.random_button).performClick()
            idle(1100)
            assertEquals("GLUE", properties().get(PropertyManager.P_SELECTED_RACKET))
        }
        assertEquals("Glue", activity.racketIn(R.id.profile_selected_racket))
    }

    /**
     * Sets the shadow location manager: the location switch as [enabled], GPS on, and one fix at
     * the given coordinates for the check button to read.
     */
    private fun locate(activity: MainActivity, longitude: Double, latitude: Double, enabled: Boolean = true) {
        val locationManager = shadowOf(activity.getSystemService(LocationManager::class.java))
        locationManager.setLocationEnabled(enabled)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.longitude = longitude
            it.latitude = latitude
        })
    }

    /**
     * Grants both location permissions to the application, so the check reads a fix instead of
     * asking.
     */
    private fun grantLocation(activity: MainActivity) = shadowOf(activity.application)
        .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Test
    fun aClubsRacketIsTakenOnceEveryTwentyHours() {
        val activity = profile()
        grantLocation(activity)
        // 250 m east of the club in Silz
        locate(activity, TTLocation.SILZ_1.x + 0.00331, TTLocation.SILZ_1.y)
        activity.button(R.id.location_check_button).performClick()
        idle()
        assertEquals("Golisack", activity.racketIn(R.id.profile_location_racket))

        // Taking the club's racket puts it in the inventory and empties the club slot.
        activity.button(R.id.location_take_button).performClick()
        idle()
        activity.sheet("You won a racket!")
        assertTrue(activity.propertyManager.getInventory().contains(Racket.GOLISACK))
        assertEquals("None", activity.racketIn(R.id.profile_location_racket))

        // Ten seconds later the same club is checked again, and the take is refused with "Not yet"
        // because of the twenty-hour wait since the stored take time.
        idle(10_000)
        activity.button(R.id.location_check_button).performClick()
        activity.button(R.id.location_take_button).performClick()
        idle()
        activity.sheet("Not yet")

        // Clearing that stored time lifts the wait, so the refusal now comes from already owning
        // Golisack.
        activity.propertyManager.save(PropertyManager.P_LAST_LOCATION_RACKET_TS, 0L)
        activity.button(R.id.location_take_button).performClick()
        idle()
        activity.sheet("Already yours")
    }

    @Test
    fun awayFromAClubTheDistanceAndDirectionToTheNearestAreShown() {
        val activity = profile()
        grantLocation(activity)
        // 1 km north of the club in Linz, far from all others
        locate(activity, TTLocation.TIPSARENA_LINZ.x, TTLocation.TIPSARENA_LINZ.y + 0.009)
        activity.button(R.id.location_check_button).performClick()
        idle()
        // Entry 1 is the line under the title; 0.009 degrees of latitude are about 1000 m, so any
        // four-digit distance from 1000 to 1999 passes, and the club lies south of the user.
        val content = activity.sheet("No club here").texts()[1]
        assertTrue(content, content.matches(Regex("The nearest club is 1\\d{3} m away to the south.")))
        assertEquals("None", activity.racketIn(R.id.profile_location_racket))
    }

    @Test
    fun withoutPermissionItIsRequestedAndWithLocationOffTheSettingsOpen() {
        val activity = profile()
        // No permission is granted yet, so the check opens an explanation sheet and requests fine
        // location.
        activity.button(R.id.location_check_button).performClick()
        idle()
        activity.sheet("Permission needed")
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        grantLocation(activity)
        // The coordinates do not matter here: with location switched off the check goes straight
        // to the system location settings.
        locate(activity, 11.0, 47.0, enabled = false)
        activity.button(R.id.location_check_button).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun theLotteryTakesATicketAndAwardsARacketOfTheDrawnRarity() {
        val activity = profile()
        val play = activity.button(R.id.lottery_button)
        assertTrue(play.isEnabled)
        // A fresh profile holds 325 rubies, so 225 means one ticket cost 100.
        play.performClick()
        assertEquals(225, properties().get(PropertyManager.P_RUBIES))
        // The button stays off while a draw runs, even with rubies for another ticket.
        activity.propertyManager.addRubies(500)
        assertFalse(play.isEnabled)

        // After the draw the starter and one new racket are owned, and the button is enabled
        // again.
        idle(20_000)
        activity.sheet("You won a racket!")
        assertEquals(2, activity.propertyManager.getInventory().size)
        assertTrue(play.isEnabled)

        // Taking 700 back leaves less than one ticket's price, which disables the button again.
        activity.propertyManager.addRubies(-700)
        assertFalse(play.isEnabled)
    }

    @Test
    fun theLeaderboardListsRankingsHighestFirstInAtMostFiveRows() {
        // Six rankings are written here and the player's own is added, seven in all, with Ada
        // landing between 500 and 9.
        val activity = profile { properties ->
            val leaderboard = Leaderboard.fromData("")
            listOf("Bob" to 500, "Cy" to 5, "Di" to 7, "Ed" to 8, "Flo" to 9, "Gus" to 1).forEach { leaderboard.addRanking(it.first, it.second) }
            properties.saveLeaderboard(leaderboard)
        }
        val list = activity.findViewById<ListView>(R.id.local_leaderboard_list)
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it) as Ranking }
        // All seven rows are in the adapter, ordered by score, highest first.
        assertEquals(listOf("Bob", "Ada", "Flo", "Ed", "Di", "Cy", "Gus"), rows.map { it.username })
        // The first three ranks are coloured gold, silver and bronze, and the fourth is white.
        val colours = (0..3).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.leaderboard_item_rank).currentTextColor }
        assertEquals(listOf(R.color.leaderboard_gold, R.color.leaderboard_silver, R.color.leaderboard_bronze, R.color.white).map { activity.getColor(it) }, colours)
        // The list's height is fixed at five rows, however many rankings the adapter holds.
        val row = list.adapter.getView(0, null, list).apply { measure(0, 0) }.measuredHeight
        assertEquals(5 * row, list.layoutParams.height)
    }

    @Test
    fun theShopSellsTheCasinoRacketOnceAtTodaysPrice() {
        // With the current version stored, launch leaves the 5000 rubies as they are, so the
        // balance after buying is exactly 5000 minus the price.
        val activity = profile {
            it.save(PropertyManager.P_LAST_VERSION, "1.4.2")
            it.save(PropertyManager.P_RUBIES, 5000)
        }
        val buy = activity.findViewById<TextView>(R.id.buy_casino_racket_button)
        // The button's text is the price itself, which varies by day within 500 to 1490.
        val price = buy.text.toString().toInt()
        assertTrue(price in 500..1490)
        assertTrue(buy.isEnabled)
        buy.performClick()
        idle()
        activity.sheet("You won a racket!")
        assertEquals(5000 - price, properties().get(PropertyManager.P_RUBIES))
        assertTrue(activity.propertyManager.getInventory().contains(Racket.CASINO))
        // The racket is sold once: owning it disables the button even with rubies left.
        assertFalse(buy.isEnabled)

        // A second launch on the same day, holding one ruby less than the price, cannot buy.
        val poor = profile { it.save(PropertyManager.P_RUBIES, price - 1) }
        assertFalse(poor.findViewById<View>(R.id.buy_casino_racket_button).isEnabled)
    }

    /**
     * Reads the bonus amount held by the counter through realCount.
     */
    private fun MainActivity.counter() = findViewById<AnimatedCounterView>(R.id.daily_bonus_counter).realCount

    @Test
    fun theDailyBonusPaysWhatTheCounterShows() {
        val activity = profile()
        // The bonus starts at 25, and the hint names the two rungs a risk can lead to.
        assertEquals(25, activity.counter())
        assertEquals("Risk: win 40 or fall to 15", activity.findViewById<TextView>(R.id.daily_bonus_hint).text)
        // Taking adds 25 to the fresh profile's 325, giving 350, and stores today's day of the
        // year, which closes both buttons.
        activity.button(R.id.daily_bonus_take_button).performClick()
        assertEquals(350, properties().get(PropertyManager.P_RUBIES))
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], properties().get(PropertyManager.P_LAST_DAY_ONLINE))
        assertFalse(activity.button(R.id.daily_bonus_take_button).isEnabled)
        assertFalse(activity.button(R.id.daily_bonus_risk_button).isEnabled)
    }

    @Test
    fun riskingMovesAlongTheLadderUntilItsFloorOrTop() {
        val activity = profile()
        val take = activity.button(R.id.daily_bonus_take_button) as Button
        val risk = activity.button(R.id.daily_bonus_risk_button) as Button
        // A single risk moves 25 to 15 or 40 and already counts as today's use.
        risk.performClick()
        assertTrue(activity.counter() in listOf(15, 40))
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], properties().get(PropertyManager.P_LAST_DAY_ONLINE))
        // Risking goes on until the button turns off, which happens only at the ends: 0 means all
        // was lost and take stays off, while 250 is the top and brings confetti with take still
        // open.
        while (risk.isEnabled) risk.performClick()
        if (activity.counter() == 0) {
            assertFalse(take.isEnabled)
        } else {
            assertEquals(250, activity.counter())
            assertTrue(take.isEnabled)
            assertTrue(activity.findViewById<KonfettiView>(R.id.konfetti_view).isActive())
        }
    }

    @Test
    fun theDailyBonusIsNotOfferedTwiceADayOrWithoutAUsername() {
        val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        // A profile that already used today's bonus and one without a username both get a zero
        // counter and no buttons.
        for (activity in listOf(profile { it.save(PropertyManager.P_LAST_DAY_ONLINE, today) }, profile(username = null))) {
            assertEquals(0, activity.counter())
            assertFalse(activity.button(R.id.daily_bonus_take_button).isEnabled)
            assertFalse(activity.button(R.id.daily_bonus_risk_button).isEnabled)
        }
    }
}
