/*
 * Plays whole Bluetooth matches against a simulated opponent. start() launches with one racket
 * selected, grants or withholds permissions, turns the adapter on or off and taps the match
 * button. connectOpponent() feeds a scan result, offers the match service and waits for the app's
 * first write. opponentWrites() then delivers the opponent's username, racket, leaderboard data
 * and winner pick to the app's GATT server. The tests check what each outcome does to the
 * inventory, rubies, leaderboard data, server and match button, and how a search is refused or
 * stopped.
 */
package me.lkl.royalrackets

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.view.View

import java.util.UUID

import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.match.MatchManager
import me.lkl.royalrackets.properties.PropertyManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Plays the opponent's phone through Robolectric's Bluetooth and the callbacks the app registers.
 * MatchManager is instrumented so that its clock is Robolectric's, which the tests let run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["me.lkl.royalrackets.match"])
class MatchTest {
    /**
     * Set by start() and connectOpponent(), so every test calls start() first.
     */
    private lateinit var activity: MainActivity
    private lateinit var adapter: BluetoothAdapter
    private lateinit var opponent: BluetoothDevice
    private lateinit var gatt: BluetoothGatt
    private lateinit var server: BluetoothGattServer

    /**
     * Glue is added and selected by enum name; it is the racket lost when the opponent wins.
     */
    private fun start(racket: Racket = Racket.GLUE, grant: Boolean = true, bluetoothOn: Boolean = true) {
        activity = launch {
            it.addToInventory(racket)
            it.save(PropertyManager.P_SELECTED_RACKET, racket.name)
        }
        if (grant) shadowOf(activity.application).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        adapter = activity.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(bluetoothOn)
        // The advertisement carries the phone's name; a long one leaves the service no room.
        adapter.name = "Phone"
        activity.findViewById<View>(R.id.play_match_fab).performClick()
        idle()
    }

    /**
     * single() fails unless the app registered exactly one scan.
     */
    private fun scanCallback(): ScanCallback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()

    /**
     * The opponent is found by the scan, connects and offers the match service. With [viaServerToo]
     * it also connects to the app's server before the scan's connection is up; with [busy] the
     * phone refuses the first write.
     */
    private fun connectOpponent(viaServerToo: Boolean = false, busy: Boolean = false) {
        val scanCallback = scanCallback()
        // The scan callback belongs to the MatchManager, whose gattServer field is read by
        // reflection so the opponent's writes can be delivered to it.
        server = ReflectionHelpers.getField(ReflectionHelpers.getField<MatchManager>(scanCallback, "this$0"), "gattServer")
        opponent = adapter.getRemoteDevice("00:11:22:33:44:55")
        // A scan result for the opponent, with no scan record, an RSSI of -40 and a zero
        // timestamp.
        scanCallback.onScanResult(0, ScanResult(opponent, null, -40, 0L))
        if (viaServerToo) shadowOf(server).gattServerCallback.onConnectionStateChange(opponent, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // The newest client connection is the live one, and every earlier one must already be
        // closed.
        gatt = shadowOf(opponent).bluetoothGatts.last()
        assertTrue(shadowOf(opponent).bluetoothGatts.dropLast(1).all { shadowOf(it).isClosed })
        // The opponent offers the match service with the four characteristics the app uses, each
        // readable and writable.
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(MatchManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            listOf(MatchManager.OP_USERNAME_UUID, MatchManager.OP_RACKET_UUID, MatchManager.OP_WINNER_SEL_UUID, MatchManager.OP_LEADERBOARD_DATA_UUID)
                .forEach { addCharacteristic(characteristic(it)) }
        })
        if (busy) shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY)
        // Until the next line a busy write fails. After that, writes succeed again, and the second
        // of waiting lets a retry go through.
        shadowOf(gatt).notifyConnection(opponent.address)
        idle()
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS)
        idle(1000)
        // The app's first write begins with its own username and a colon.
        assertTrue(String(shadowOf(gatt).latestWrittenBytes).startsWith("Ada:"))
    }

    /** The two phones find each other and exchange usernames and rackets. */
    private fun meet(username: String, racket: String) {
        start()
        connectOpponent()
        opponentWrites(MatchManager.OP_USERNAME_UUID, username)
        opponentWrites(MatchManager.OP_RACKET_UUID, racket)
    }

    private fun characteristic(uuid: UUID) = BluetoothGattCharacteristic(
        uuid,
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    /** A write of the opponent's phone to the app's GATT server. */
    private fun opponentWrites(uuid: UUID, value: String) {
        val callback: BluetoothGattServerCallback = shadowOf(server).gattServerCallback
        // Request id 1, not a prepared write, no response needed, offset 0.
        callback.onCharacteristicWriteRequest(opponent, 1, characteristic(uuid), false, false, 0, value.toByteArray())
        idle()
    }

    /**
     * Bob meets Ada with Aquatic and sends his leaderboard entry, whose last field is the first
     * seven digits of the current time in milliseconds. The player taps the winner, the clock runs
     * the given minutes, and Bob's matching pick arrives last.
     */
    private fun playUntilTheWinnerIsPicked(winner: String, minutes: Long = 0) {
        meet("Bob", "AQUATIC")
        opponentWrites(MatchManager.OP_LEADERBOARD_DATA_UUID, "Bob:500:" + System.currentTimeMillis().toString().take(7))
        activity.sheet("Ada vs. Bob").root().tap(winner)
        idle(minutes * 60_000)
        opponentWrites(MatchManager.OP_WINNER_SEL_UUID, winner)
    }

    @Test
    fun bothPickThePlayerAndTheOpponentsRacketIsWon() {
        playUntilTheWinnerIsPicked("Ada")
        activity.sheet("You won a racket!")
        val inventory = activity.propertyManager.getInventory()
        assertTrue(inventory.containsAll(listOf(Racket.AQUATIC, Racket.GLUE)))
        // Bob's entry reaches the stored leaderboard data, and a short match leaves the rubies at
        // 325.
        assertTrue(properties().get(PropertyManager.P_LEADERBOARD_DATA)!!.contains("Bob:500:"))
        assertEquals(325, properties().get(PropertyManager.P_RUBIES))

        // Four seconds on, the server is closed and the button is enabled again.
        idle(4000)
        assertTrue(shadowOf(server).isClosed)
        assertTrue(activity.playMatchFab.isEnabled)
    }

    @Test
    fun bothPickTheOpponentAndTheSelectedRacketIsLostAfterALongMatchThatPaysRubies() {
        playUntilTheWinnerIsPicked("Bob", minutes = 3)
        assertEquals(listOf("Match lost", activity.getString(R.string.dialog_content_match_lost)), activity.sheet("Match lost").texts().take(2))
        // Losing the selected Glue leaves only the starter, and the three minutes pay 10 rubies:
        // 325 + 10 = 335.
        assertEquals(listOf(Racket.STARTER), activity.propertyManager.getInventory())
        assertEquals(335, properties().get(PropertyManager.P_RUBIES))
    }

    @Test
    fun aSecondConnectionToTheOpponentClosesTheFirst() {
        start()
        connectOpponent(viaServerToo = true)
        // One connection comes from the scan and one from the server; connectOpponent already
        // checked that the first is closed.
        assertEquals(2, shadowOf(opponent).bluetoothGatts.size)
    }

    @Test
    fun aRefusedWriteIsTriedAgain() {
        start()
        // connectOpponent holds the check: the app's write starts with "Ada:" despite the first
        // refusal.
        connectOpponent(busy = true)
    }

    @Test
    fun theSameUsernameEndsTheMatch() {
        meet("Ada", "AQUATIC")
        // Facing a player who is also named Ada shows a toast, and the button comes back after
        // four seconds.
        assertEquals(activity.getString(R.string.dialog_error_match_same_user), ShadowToast.getTextOfLatestToast())
        idle(4000)
        assertTrue(activity.playMatchFab.isEnabled)
    }

    @Test
    fun theSameRacketEndsTheMatch() {
        meet("Bob", "GLUE")
        // Both players staking Glue opens an error sheet and closes the server.
        activity.sheet("Error")
        idle(4000)
        assertTrue(shadowOf(server).isClosed)
    }

    @Test
    fun withBluetoothOffItIsAskedToBeTurnedOn() {
        start(bluetoothOn = false)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivity.action)
        // An enable request goes out instead of the search sheet.
        assertTrue(activity.sheets().none { it.texts().firstOrNull() == "Looking for an opponent" })
    }

    @Test
    fun aMissingPermissionIsRequested() {
        start(grant = false)
        activity.sheet("Permission needed")
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
        // The permission sheet appears, BLUETOOTH_SCAN is requested and the button stays enabled.
        assertTrue(activity.playMatchFab.isEnabled)
    }

    @Test
    fun theSearchCanBeStopped() {
        start()
        assertFalse(activity.playMatchFab.isEnabled)
        val sheet = activity.sheet("Looking for an opponent")
        // The last text in the search sheet is its stop button.
        sheet.root().tap(texts(sheet.root()).last())
        idle(4000)
        // Stopping unregisters the scan and enables the button again.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        assertTrue(activity.playMatchFab.isEnabled)
    }
}
