/*
 * Checks the collection page under Robolectric. Every obtainable racket is listed in rarity order,
 * owned rackets are fully opaque and the rest are at half alpha, and a tap or long tap opens a
 * sheet whose content depends on ownership. Each test launches with a chosen inventory, finds a
 * racket's cell and reads the sheet by its title.
 */
package me.lkl.royalrackets

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.properties.PropertyManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionTest {
    /**
     * A RecyclerView only lays out rows near the screen, so the list is scrolled to the racket's
     * index in rarity order and idled before the name is looked up. The name's parent is the cell
     * that takes taps.
     */
    private fun MainActivity.cell(racket: Racket): View {
        val recycler = findViewById<RecyclerView>(R.id.item_recycler)
        recycler.scrollToPosition(Racket.obtainableRacketsSortedByRarity().indexOf(racket))
        idle()
        return recycler.shownText(getString(racket.nameRes)).parent as View
    }

    @Test
    fun everyObtainableRacketIsListedInRarityOrderWithTheOwnedOnesMarked() {
        val activity = launch { it.addToInventory(Racket.HUMIDITAS) }
        val recycler = activity.findViewById<RecyclerView>(R.id.item_recycler)
        val sorted = Racket.obtainableRacketsSortedByRarity()
        assertEquals(sorted.size, recycler.adapter!!.itemCount)
        // Only the first five names are compared, because only rows that are laid out can be read.
        assertEquals(sorted.take(5).map { activity.getString(it.nameRes) }, texts(recycler).take(5))
        assertEquals(1f, activity.cell(Racket.HUMIDITAS).findViewById<TextView>(R.id.item_name).alpha)
        assertEquals(.5f, activity.cell(Racket.AUGENBLICK).findViewById<TextView>(R.id.item_name).alpha)
    }

    @Test
    fun anOwnedRacketOffersItsFeatureAndEquipping() {
        val activity = launch { it.addToInventory(Racket.AUGENBLICK) }
        activity.cell(Racket.AUGENBLICK).performClick()
        idle()
        val sheet = activity.sheet("Augenblick")
        // drop(1) skips the title; Augenblick is Common, hence worth 10.
        assertEquals(listOf("Worth 10 rubies · Common", "Feature", "Equip"), sheet.texts().drop(1).take(3))

        sheet.root().tap("Equip")
        idle(1000)

        // The equipped racket is stored by its enum name.
        assertEquals("AUGENBLICK", properties().get(PropertyManager.P_SELECTED_RACKET))
        activity.showProfile()
        assertEquals("Augenblick", activity.findViewById<View>(R.id.profile_selected_racket).findViewById<TextView>(R.id.item_name).text)
    }

    @Test
    fun theStarterCanOnlyBeEquippedWhileItIsTheOnlyRacket() {
        val activity = launch { it.addToInventory(Racket.AUGENBLICK) }
        activity.cell(Racket.STARTER).performClick()
        idle()
        // With Augenblick also owned, the starter's sheet has no Equip button.
        assertFalse(activity.sheet("Starter").texts().contains("Equip"))
    }

    @Test
    fun aLongTapShowsTheFeature() {
        val activity = launch()
        activity.cell(Racket.STARTER).performLongClick()
        idle()
        assertTrue(activity.sheet("Starter").texts().contains(activity.getString(R.string.racket_starter_feature)))
    }

    @Test
    fun aRacketNotOwnedShowsItsFeatureScrambled() {
        val activity = launch()
        activity.cell(Racket.AUGENBLICK).performClick()
        idle()
        // Index 1 is the content after the title. The opening words and the closing '!' stay, but
        // the feature text itself never appears.
        val content = activity.sheet("Augenblick").texts()[1]
        val feature = activity.getString(R.string.racket_augenblick_feature)
        assertTrue(content.startsWith("Not in your collection yet. It says: "))
        assertFalse(content.contains(feature))
        assertTrue(content.endsWith("!"))
    }

    @Test
    fun theRacketKingNotOwnedIsATeaserUntilEveryOtherRacketIsOwned() {
        val activity = launch()
        activity.cell(Racket.RACKET_KING).performClick()
        idle()
        assertTrue(activity.sheet("Racket King").texts()[1].startsWith("Not in your collection yet."))
        // Opening the king's sheet does not grant it.
        assertFalse(activity.propertyManager.getInventory().contains(Racket.RACKET_KING))
    }
}
