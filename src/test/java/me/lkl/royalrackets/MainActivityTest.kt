/*
 * Drives MainActivity under Robolectric: the first-start username sheet and its validation, the
 * toolbar counters, the soundtrack across lifecycle steps, the pager and navigation sync, the
 * won-racket sheet with its share intent, and the one-time Racket King. Most tests start from
 * launch(), whose player is Ada, and read stored values back through properties().
 */
package me.lkl.royalrackets

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView

import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.properties.PropertyManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Id of the text field inside the sheets library's input sheet.
     */
    private val sheetsInput = com.maxkeppeler.sheets.input.R.id.textInput

    private fun MainActivity.counters() = listOf(
        findViewById<TextView>(R.id.collection_count).text.toString(),
        findViewById<TextView>(R.id.rubies_counter).text.toString()
    )

    /**
     * Types into the name sheet and idles so its validation listener runs; the sheet's root is
     * returned for tapping OK or reading the error.
     */
    private fun enterUsername(activity: MainActivity, name: String): View {
        val sheet = activity.sheet("Your name").root()
        sheet.findViewById<EditText>(sheetsInput).setText(name)
        idle()
        return sheet
    }

    @Test
    fun freshInstallAsksForAUsernameOnTheCollectionPage() {
        val activity = launch(username = null)
        // A fresh install opens on page 0, the collection, with the name sheet as the only sheet.
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertTrue(texts(activity.window.decorView).contains("Starter"))
        assertEquals("Your name", activity.sheets().single().texts().first())
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertTrue(requested.contains(Manifest.permission.ACCESS_FINE_LOCATION) && requested.contains(Manifest.permission.POST_NOTIFICATIONS))

        enterUsername(activity, "Ada").tap("OK")

        assertEquals("Ada", properties().get(PropertyManager.P_USERNAME))
        assertTrue(activity.sheets().isEmpty())
        // The counters read collection count, then rubies: the starter alone and 325 rubies. The
        // score of 10 is the starter's Common value, saved when OK ran saveOwnRanking.
        assertEquals(listOf("1", "325"), activity.counters())
        assertEquals(10, activity.leaderboard.rankings["Ada"]!!.score)
    }

    @Test
    fun aUsernameTheLeaderboardCannotStoreIsRefused() {
        val activity = launch(username = null)
        // Empty, comma and colon names each leave OK unclickable with the error shown, and nothing
        // is stored.
        for (name in listOf("", "a,b", "a:b")) {
            val sheet = enterUsername(activity, name)
            assertFalse(sheet.shownText("OK").isClickable)
            assertTrue(texts(sheet).contains(activity.getString(R.string.dialog_error_username)))
        }
        assertNull(properties().get(PropertyManager.P_USERNAME))
        assertTrue(enterUsername(activity, "Ada").shownText("OK").isClickable)
    }

    @Test
    fun countersFollowRubiesAndRackets() {
        val activity = launch()
        activity.propertyManager.addRubies(100)
        activity.propertyManager.addToInventory(Racket.GLUE)
        idle()
        // 100 more rubies make 425 and Glue makes two rackets. The items listener re-scored Ada to
        // 110: the starter's 10 plus Glue's 100.
        assertEquals(listOf("2", "425"), activity.counters())
        assertEquals(110, activity.leaderboard.rankings["Ada"]!!.score)
    }

    @Test
    fun theSoundtrackPlaysWhileTheGameIsInFront() {
        // Every sound reports a 1000 ms length with no preparation delay, so the players can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // A stored name keeps the username sheet away. setup() takes the activity up to resumed,
        // so the soundtrack is already playing.
        properties().save(PropertyManager.P_USERNAME, "Ada")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val players = ReflectionHelpers.getField<Map<String, MediaPlayer>>(controller.get().sfxPlayer, "players")
        val soundtrack = players.getValue("soundtrack")
        assertTrue(soundtrack.isPlaying && soundtrack.isLooping)
        // From here on, any MediaPlayer call made in a wrong state fails the test.
        shadowOf(soundtrack).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
        controller.pause()
        assertFalse(soundtrack.isPlaying)
        controller.resume()
        assertTrue(soundtrack.isPlaying)
        // With only the starter owned, this check fails and plays the troll sound, so another
        // player exists before destroy.
        controller.get().checkRacketKing()
        controller.get().sfxPlayer!!.playSound("win")
        val win = players.getValue("win")
        controller.pause().stop().destroy()
        // Destroy sets isDead, empties the map and releases the win player to its END state.
        assertTrue(controller.get().isDead)
        assertTrue(players.isEmpty())
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(win).state)
    }

    @Test
    fun bottomNavigationAndPagerMoveTogether() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        activity.showProfile()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        idle()
        // Moving the pager back to page 0 checks the collection item in the navigation.
        assertEquals(R.id.nav_collection, navigation.selectedItemId)
    }

    @Test
    fun aWonRacketIsShownAndShared() {
        val activity = launch()
        activity.racketWonDialog(Racket.GLUE)
        idle()
        val sheet = activity.sheet("You won a racket!")
        assertEquals("Glue", sheet.texts()[1])
        assertTrue(activity.findViewById<nl.dionsegijn.konfetti.xml.KonfettiView>(R.id.konfetti_view).isActive())

        sheet.root().tap("Share")

        // The chooser wraps the ACTION_SEND intent. Its text names the racket, and its stream URI
        // comes from the app's file provider.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("I just won the racket Glue!", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("me.lkl.royalrackets.fileprovider", uri.authority)
    }

    @Test
    fun theRacketKingGoesOnceToWhoOwnsEveryOtherRacket() {
        val others = Racket.obtainableRacketsSortedByRarity() - Racket.RACKET_KING
        // All but the last of the other rackets, which is not yet enough for the king.
        val activity = launch { it.saveInventory(others.dropLast(1)) }
        assertFalse(activity.checkRacketKing())
        assertFalse(activity.propertyManager.getInventory().contains(Racket.RACKET_KING))

        activity.propertyManager.saveInventory(others)
        assertTrue(activity.checkRacketKing())
        idle()
        assertTrue(activity.propertyManager.getInventory().contains(Racket.RACKET_KING))
        activity.sheet("Long live the king")

        // With the inventory restored without the king, the check fails again, since the claim is
        // stored.
        activity.propertyManager.saveInventory(others)
        assertFalse(activity.checkRacketKing())
    }
}
