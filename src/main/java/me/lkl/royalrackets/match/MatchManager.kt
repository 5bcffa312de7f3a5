/*
 * Runs a two-phone racket match over Bluetooth LE. Each phone hosts a GATT server with four
 * writable characteristics, advertises that service and scans for a peer advertising the same one.
 * Whichever link forms first, our scan finding the peer or the peer connecting to our server, ends
 * in connectToOpponent. That opens a client connection and pushes our username, racket and
 * leaderboard into the peer's server through a queue that sends one write at a time. Once the
 * peer's writes have filled oppUsername and oppRacket, the search sheet gives way to a winner
 * form. When both sides' picks agree, rackets change hands and stopServer tears everything down in
 * two delayed stages.
 */
package me.lkl.royalrackets.match

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.view.View
import android.widget.Toast

import com.maxkeppeler.sheets.info.InfoSheet
import com.maxkeppeler.sheets.input.InputSheet
import com.maxkeppeler.sheets.input.type.InputRadioButtons
import com.maxkeppeler.sheets.lottie.LottieAnimation
import com.maxkeppeler.sheets.lottie.withCoverLottieAnimation

import java.util.UUID

import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.fragment.ItemViewHolder
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.leaderboard.Leaderboard
import me.lkl.royalrackets.properties.PropertyManager
import me.lkl.royalrackets.sheets.SheetsUtils

/**
 * Suppresses the lint permission check for every Bluetooth call here; playMatch returns before any
 * of them runs unless the permission manager reports the listed permissions as granted.
 */
@SuppressLint("MissingPermission")
class MatchManager(private val activity: MainActivity) {
    /**
     * Read once at construction. It is written into the peer's username characteristic, and it is
     * compared with oppUsername both to refuse a match against oneself and to decide who won.
     */
    private val myUsername: String = activity.propertyManager[PropertyManager.P_USERNAME] as String
    /**
     * Enum valueOf throws IllegalArgumentException if the stored name matches no Racket constant.
     * This racket is the one removed from the inventory on a loss.
     */
    private val myRacket = Racket.valueOf(activity.propertyManager[PropertyManager.P_SELECTED_RACKET] as String)
    private var adapter: BluetoothAdapter
    private var bluetoothManager: BluetoothManager
    private var gattServer: BluetoothGattServer? = null
    /**
     * Assigned only in startScan, so stopScanning must not run before startScan or the lateinit
     * access throws.
     */
    private lateinit var scanCallback: ScanCallback
    private lateinit var advertiseCallback: AdvertiseCallback
    private var searchingMatchSheet: InfoSheet? = null
    private var selectWinnerSheet: InputSheet? = null
    /**
     * Set when the winner form opens; finishMatch measures the match length from it.
     */
    private var selectWinnerSheetOpenTime: Long = 0
    /**
     * Client connection to the peer's GATT server, used to send writes. It is replaced by each
     * connectToOpponent call and set to null when either side sees a disconnect.
     */
    private var opponentGatt: BluetoothGatt? = null
    private var oppUsername: String? = null
    private var oppRacket: Racket? = null
    /**
     * Our pick and the peer's pick. The match ends only when both are non-null and equal.
     */
    private var selectedWinner: String? = null
    private var selectedWinnerOpp: String? = null
    /**
     * Set by stopServer and never reset in this class, so afterwards connectToOpponent and
     * showResultEntryForm do nothing on this instance.
     */
    private var stopServerCalled = false
    /**
     * True only between a successful client connection and its disconnect; while it is set,
     * further scan hits and server connections are ignored.
     */
    private var opponentConnected = false
    /**
     * FIFO of characteristics waiting to be written to the peer. The value is set on the
     * characteristic object before it is queued, so an entry queued twice sends whatever value the
     * object holds when that entry is taken off.
     */
    private val writeQueue = mutableListOf<BluetoothGattCharacteristic>()
    /**
     * The GATT client takes one write at a time, so this stays false while a write is in flight
     * and onCharacteristicWrite sets it back.
     */
    private var writeAllowed = true

    companion object {
        /**
         * Both phones must use the same UUIDs: the service UUID is advertised, filtered for in the
         * scan and hosts the four characteristics below.
         */
        val SERVICE_UUID: UUID = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb")
        val OP_USERNAME_UUID: UUID = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb")
        val OP_RACKET_UUID: UUID = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb")
        val OP_WINNER_SEL_UUID: UUID = UUID.fromString("0000a003-0000-1000-8000-00805f9b34fb")
        val OP_LEADERBOARD_DATA_UUID: UUID = UUID.fromString("0000a004-0000-1000-8000-00805f9b34fb")
    }

    /**
     * The adapter comes from the system BluetoothManager; both are used by every later start and
     * stop call.
     */
    init {
        this.bluetoothManager =
            this.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        this.adapter = this.bluetoothManager.adapter
    }

    /**
     * Starts matchmaking by showing the search sheet, then opening the server, advertising and
     * scanning. If Bluetooth is off it only asks to enable it and returns, so the user has to
     * start again afterwards.
     */
    fun playMatch() {
        val permissionManager = activity.permissionManager
        if (!permissionManager.ensurePermissionsGrantedRequest(
                activity, arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        ) return

        if (!adapter.isEnabled) {
            activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return
        }

        // Blocks a second search while this one runs; only the last stage of stopServer turns it
        // back on.
        activity.playMatchFab.isEnabled = false

        this.searchingMatchSheet = InfoSheet().show(activity) {
            title(R.string.dialog_title_match_search)
            withCoverLottieAnimation(LottieAnimation {
                setupAnimation {
                    setAnimation(R.raw.searching)
                }
            })
            content(R.string.dialog_content_match_search)
            displayCloseButton(false)
            displayPositiveButton(false)
            draggable(false)
            setCancelable(false)
            cancelableOutside(false)
            // The negative button is the only way out of the search sheet, and it cancels the
            // whole search.
            onNegative(negativeListener = {
                stopServer()
            })
        }

        // This order puts the server in place before the advertisement that invites peers to
        // connect to it.
        setupGattServer()
        startAdvertisement()
        startScan()
    }

    /**
     * Flags the stop and closes both sheets at once. After 2 s it drops queued writes and
     * disconnects the client, and after another 2 s it stops advertising and scanning, closes the
     * server and re-enables the button, about 4 s in all. The flag is set first so callbacks that
     * arrive during the delays cannot start a new connection or form.
     */
    private fun stopServer() {
        stopServerCalled = true

        if (selectWinnerSheet != null) {
            selectWinnerSheet!!.dismiss()
        }

        if (searchingMatchSheet != null) {
            searchingMatchSheet!!.dismiss()
        }

        Handler(Looper.getMainLooper()).postDelayed({
            writeQueue.clear()

            if (opponentGatt != null) {
                opponentGatt!!.disconnect()
            }

            Handler(Looper.getMainLooper()).postDelayed({
                stopAdvertising()
                stopScanning()

                gattServer?.close()
                gattServer?.clearServices()
                activity.playMatchFab.isEnabled = true
            }, 2000)
        }, 2000)
    }

    private fun stopScanning() {
        adapter.bluetoothLeScanner.stopScan(scanCallback)
    }

    private fun stopAdvertising() {
        adapter.bluetoothLeAdvertiser.stopAdvertising(advertiseCallback)
    }

    /**
     * Server side: everything the peer sends arrives here as write requests to our
     * characteristics.
     */
    private fun setupGattServer() {
        this.gattServer =
            this.bluetoothManager.openGattServer(this.activity, object : BluetoothGattServerCallback() {
                @SuppressLint("MissingPermission")
                override fun onConnectionStateChange(device: BluetoothDevice?, status: Int, newState: Int) {
                    super.onConnectionStateChange(device, status, newState)
                    // A peer connecting to our server makes us connect back as a client, so a link
                    // the peer's scan created also gives us a channel for our own writes.
                    val isSuccess = status == BluetoothGatt.GATT_SUCCESS
                    val isConnected = newState == BluetoothProfile.STATE_CONNECTED
                    if (isSuccess && isConnected) {
                        println("Connected to device")
                        println(device?.name)
                        connectToOpponent(device!!)
                    } else if (isSuccess && newState == BluetoothProfile.STATE_DISCONNECTED) {
                        println("Disconnected from device")
                        opponentGatt?.close()
                        opponentGatt = null
                    }
                }

                override fun onCharacteristicWriteRequest(
                    device: BluetoothDevice?,
                    requestId: Int,
                    characteristic: BluetoothGattCharacteristic?,
                    preparedWrite: Boolean,
                    responseNeeded: Boolean,
                    offset: Int,
                    value: ByteArray?
                ) {
                    super.onCharacteristicWriteRequest(
                        device,
                        requestId,
                        characteristic,
                        preparedWrite,
                        responseNeeded,
                        offset,
                        value
                    )
                    println("Characteristic write request ${characteristic?.uuid} - \"${value?.toString(charset = Charsets.UTF_8) ?: ""}\"")

                    // Every characteristic carries UTF-8 text, and a null value is treated as an
                    // empty string.
                    when (characteristic?.uuid) {
                        OP_WINNER_SEL_UUID -> {
                            // The peer's pick can complete an agreement our own pick started, so
                            // the finish check runs here too.
                            selectedWinnerOpp = value?.toString(Charsets.UTF_8) ?: ""
                            checkFinishThenCleanUp()
                        }

                        OP_USERNAME_UUID -> {
                            oppUsername = value?.toString(Charsets.UTF_8) ?: ""
                        }

                        OP_RACKET_UUID -> {
                            oppRacket =
                                Racket.valueOfOrWarn(value?.toString(Charsets.UTF_8) ?: "", activity)
                        }

                        OP_LEADERBOARD_DATA_UUID -> {
                            // The peer's leaderboard is merged into ours and saved straight away,
                            // so it is kept even if the match never finishes.
                            val leaderboard = Leaderboard.fromData(value?.toString(Charsets.UTF_8) ?: "")
                            activity.leaderboard.merge(leaderboard)
                            activity.propertyManager.saveLeaderboard(activity.leaderboard)
                        }

                        else -> {
                            // Server callbacks do not run on the UI thread, so the toast for an
                            // unknown characteristic is posted to it.
                            activity.runOnUiThread {
                                Toast.makeText(
                                    activity,
                                    "UKC",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Runs after every write, so the form appears on the write that completes both
                    // username and racket, whichever of them arrives last.
                    checkReadyToStart()
                }
            })
        this.gattServer!!.addService(setupGattService())
    }

    /**
     * Reached when a winner is picked without a live client connection; the sheet's only action
     * stops the server.
     */
    private fun connectionLostEnd() {
        activity.runOnUiThread {
            InfoSheet().show(activity) {
                title(R.string.dialog_title_match_disconnected)
                content(R.string.dialog_content_match_disconnected)
                onNegative(R.string.stop_server) {
                    stopServer()
                }
            }
        }
    }

    /**
     * Synchronized because server callbacks and our own calls can reach this at the same time.
     * Once a peer's username and racket are both known, searching stops. The null check of
     * selectWinnerSheet together with the one in showResultEntryForm keeps repeated writes from
     * opening a second form.
     */
    private fun checkReadyToStart() {
        synchronized(this) {
            if (oppUsername != null && oppRacket != null) {
                stopScanning()
                stopAdvertising()

                if (selectWinnerSheet == null) {
                    searchingMatchSheet?.dismiss()

                    activity.runOnUiThread {
                        showResultEntryForm()
                    }
                }
            }
        }
    }

    /**
     * Builds the single primary service, one characteristic for each kind of message from the
     * peer, each readable and writable.
     */
    private fun setupGattService(): BluetoothGattService {
        val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)

        // Opponent's username
        val opUsernameCharacteristic = BluetoothGattCharacteristic(
            OP_USERNAME_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(opUsernameCharacteristic)

        // Opponent's racket
        val opRacketCharacteristic = BluetoothGattCharacteristic(
            OP_RACKET_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(opRacketCharacteristic)

        // Opponent's winner selection
        val opWinnerSelCharacteristic = BluetoothGattCharacteristic(
            OP_WINNER_SEL_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(opWinnerSelCharacteristic)

        // Opponent's leaderboard data
        val opLeaderboardCharacteristic = BluetoothGattCharacteristic(
            OP_LEADERBOARD_DATA_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(opLeaderboardCharacteristic)


        return service
    }

    /**
     * A failed start shows the error code and stops the whole search.
     */
    private fun startAdvertisement() {
        advertiseCallback = object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) {
                super.onStartFailure(errorCode)
                Toast.makeText(activity, errorCode.toString(), Toast.LENGTH_SHORT).show()
                stopServer()
            }
        }

        adapter.bluetoothLeAdvertiser.startAdvertising(
            buildAdvertiseSettings(),
            buildAdvertiseData(),
            advertiseCallback
        )
    }

    /**
     * Low-latency, connectable so peers can open our server, and a timeout of 0 so advertising
     * runs until stopAdvertising.
     */
    private fun buildAdvertiseSettings(): AdvertiseSettings {
        return AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .setTimeout(0)
            .build()
    }

    /**
     * The advertisement carries the service UUID the peer's scan filter matches on.
     */
    private fun buildAdvertiseData(): AdvertiseData {
        return AdvertiseData.Builder()
            .addServiceUuid(ParcelUuid(SERVICE_UUID))
            .setIncludeDeviceName(true)
            .build()
    }

    /**
     * Every scan hit goes to connectToOpponent, which ignores it once a connection exists. A scan
     * failure only shows its code; advertising keeps running, so a peer can still find us.
     */
    private fun startScan() {
        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                result?.also {
                    it.device?.also { connectToOpponent(it) }
                }
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                Toast.makeText(activity, errorCode.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        adapter.bluetoothLeScanner.startScan(
            buildScanFilters(),
            buildScanSettings(),
            scanCallback
        )
    }

    private fun buildScanFilters(): List<ScanFilter> {
        val scanFilter = ScanFilter.Builder().setServiceUuid(
            ParcelUuid(
                SERVICE_UUID
            )
        ).build()
        return listOf(scanFilter)
    }

    /**
     * Low-latency scanning that reports a device on its first match, with sticky matching.
     */
    private fun buildScanSettings(): ScanSettings {
        return ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
            .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
            .build()
    }

    /**
     * Reached from both the scan and the server callback, and synchronized so only one connection
     * attempt proceeds at a time. The first successful connection sets opponentConnected and shuts
     * out all later calls.
     */
    private fun connectToOpponent(device: BluetoothDevice) {
        synchronized(this) {
            if (stopServerCalled || opponentConnected) return
            // A connection still pending from the scan or the server is closed, not leaked.
            opponentGatt?.close()
            // autoConnect false asks for a direct connection attempt rather than waiting in the
            // background.
            opponentGatt = device.connectGatt(activity, false, object : BluetoothGattCallback() {
                override fun onConnectionStateChange(
                    gatt: BluetoothGatt, status: Int, newState: Int
                ) {
                    super.onConnectionStateChange(gatt, status, newState)
                    val isSuccess = status == BluetoothGatt.GATT_SUCCESS
                    val isConnected = newState == BluetoothProfile.STATE_CONNECTED
                    // Service discovery must finish before getService can return the peer's
                    // characteristics, so the writes start in onServicesDiscovered.
                    if (isSuccess && isConnected) {
                        println("Connected to device successfully.")
                        opponentConnected = true
                        opponentGatt = gatt
                        gatt.discoverServices()
                    } else if (isSuccess && newState == BluetoothProfile.STATE_DISCONNECTED) {
                        println("Disconnected from device.")
                        opponentGatt?.close()
                        opponentConnected = false
                        opponentGatt = null
                    }
                }

                // Fills the queue with username, racket, both again, and the leaderboard, then
                // starts sending. If discovery failed or the peer lacks the service or one of its
                // characteristics, nothing is sent.
                override fun onServicesDiscovered(discoveredGatt: BluetoothGatt, status: Int) {
                    super.onServicesDiscovered(discoveredGatt, status)
                    if (status != BluetoothGatt.GATT_SUCCESS) return
                    val service = discoveredGatt.getService(SERVICE_UUID) ?: return
                    opponentGatt = discoveredGatt

                    // Write username and racket
                    val usernameChar =
                        service.getCharacteristic(OP_USERNAME_UUID) ?: return
                    val racketChar = service.getCharacteristic(OP_RACKET_UUID) ?: return
                    usernameChar.setValue(myUsername)
                    usernameChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    racketChar.setValue(myRacket.name)
                    racketChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    addToWriteQueue(usernameChar)
                    addToWriteQueue(racketChar)

                    // Both are queued a second time.
                    addToWriteQueue(usernameChar)
                    addToWriteQueue(racketChar)

                    addLeaderboardToWriteQueue(service)
                    continueWriteQueue()
                }

                // A failed write is queued again at the back. Then the write slot is freed and the
                // next entry is sent. For example, the five entries queued after discovery take
                // five of these callbacks to send.
                override fun onCharacteristicWrite(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic?,
                    status: Int
                ) {
                    super.onCharacteristicWrite(gatt, characteristic, status)
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        if (characteristic != null) {
                            addToWriteQueue(characteristic)
                        }
                    }
                    writeAllowed = true
                    if (writeQueue.isNotEmpty()) {
                        continueWriteQueue()
                    }
                }
            })
        }
    }

    /**
     * Sends our whole current leaderboard as text. If the peer's service has no leaderboard
     * characteristic, it is skipped.
     */
    private fun addLeaderboardToWriteQueue(service: BluetoothGattService) {
        val leaderboardChar = service.getCharacteristic(OP_LEADERBOARD_DATA_UUID)
        if (leaderboardChar != null) {
            leaderboardChar.setValue(activity.leaderboard.toData())
            leaderboardChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            addToWriteQueue(leaderboardChar)
        }
    }

    @Synchronized
    private fun addToWriteQueue(characteristic: BluetoothGattCharacteristic) {
        writeQueue.add(characteristic)
    }

    /**
     * Synchronized together with addToWriteQueue. It sends the head of the queue; if
     * writeCharacteristic refuses, the entry goes back to the front and another try runs after 1
     * s. With no client connection the flag stays false and the queue is left as it is.
     */
    @Synchronized
    private fun continueWriteQueue() {
        if (writeAllowed && writeQueue.isNotEmpty()) {
            writeAllowed = false
            if (opponentGatt != null) {
                val characteristic = writeQueue.removeFirst()
                val success = opponentGatt!!.writeCharacteristic(characteristic)
                if (!success) {
                    writeQueue.add(0, characteristic)
                    writeAllowed = true
                    println("Write characteristic failed, retrying in 1 second.")
                    Handler(Looper.getMainLooper()).postDelayed({
                        continueWriteQueue()
                    }, 1000)
                }
            }
        }
    }

    /**
     * Called after both our pick and the peer's, so whichever pick makes them equal ends the
     * match. For example, we pick "ana" after the peer picked "ana", so the match ends; if the
     * picks differ, nothing happens until one side changes its pick. The stopServerCalled check
     * makes the ending run at most once.
     */
    @Synchronized
    private fun checkFinishThenCleanUp() {
        if (selectedWinnerOpp == selectedWinner && selectedWinner != null) {
            if (!stopServerCalled) {
                selectWinnerSheet?.dismiss()
                stopServer()

                // The result dialogs are sheets, so finishMatch is posted to the UI thread.
                activity.runOnUiThread(this::finishMatch)
            }
        }
    }

    /**
     * Awards rubies by match length, then gives the winner the opponent's racket and takes the
     * loser's own racket away.
     */
    private fun finishMatch() {
        // Rubies are only awarded when the match took longer than two minutes.
        if (System.currentTimeMillis() - selectWinnerSheetOpenTime > 2 * 60 * 1000) {
            activity.propertyManager.addRubies(10)
        }

        // Both phones test the agreed name against their own username. Equal names were rejected
        // earlier, so exactly one phone wins. With a form opened at t and a finish at t+150000 ms,
        // 150000 exceeds 120000 and 10 rubies are added.
        if (selectedWinner == myUsername) {
            val winRacket = oppRacket!!
            activity.propertyManager.addToInventory(winRacket)
            activity.racketWonDialog(winRacket)
        } else {
            activity.propertyManager.removeFromInventory(myRacket)
            InfoSheet().show(activity) {
                title(R.string.dialog_title_match_lost)
                content(
                    if (myRacket != Racket.STARTER) R.string.dialog_content_match_lost else
                        R.string.dialog_content_match_lost_starter
                )
                displayNegativeButton(false)
            }
        }
    }

    /**
     * Synchronized, and run from a UI-thread post, so it checks again for a form already shown and
     * for a stop that came in first.
     */
    @Synchronized
    private fun showResultEntryForm() {
        if (selectWinnerSheet != null) return // We're already showing the select winner sheet

        if (opponentGatt != null && !stopServerCalled) {
            // The winner is told apart by username, so two equal names would make the result
            // ambiguous; the match is refused.
            if (myUsername == oppUsername) {
                Toast.makeText(
                    activity, R.string.dialog_error_match_same_user, Toast.LENGTH_SHORT
                ).show()
                stopServer()
                return
            }

            // Matching rackets are refused, since the racket that changes hands would be the same
            // one.
            if (myRacket == oppRacket) {
                InfoSheet().show(activity) {
                    title(R.string.dialog_error)
                    content(R.string.dialog_error_match_same_racket)
                    displayNegativeButton(false)
                }
                stopServer()
                return
            }

            // oppRacket is non-null here because checkReadyToStart only posts this call after the
            // peer's racket has arrived.
            val matchView = createMatchView(myRacket, oppRacket!!)
            val titleMatch = activity.getString(R.string.dialog_title_match)
            selectWinnerSheetOpenTime = System.currentTimeMillis()
            selectWinnerSheet = InputSheet().show(activity) {
                title(String.format(titleMatch, myUsername, oppUsername))
                with(SheetsUtils.customView(matchView, true))
                with(InputRadioButtons("winner") {
                    required()
                    label(R.string.dialog_match_select_winner)
                    // Index 0 is always us and index 1 the opponent; the change listener relies on
                    // this order.
                    options(mutableListOf(myUsername, oppUsername!!))
                    changeListener { index ->
                        val winner = if (index == 0) myUsername else oppUsername
                        selectedWinner = winner

                        // Every change of selection sends the new pick, so the peer always holds
                        // our latest choice and compares against it.
                        if (opponentGatt != null && opponentConnected) {
                            val service = opponentGatt!!.getService(SERVICE_UUID)!!
                            val winnerChar = service.getCharacteristic(OP_WINNER_SEL_UUID)
                            winnerChar.setValue(winner)
                            winnerChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            addToWriteQueue(winnerChar)

                            // The winner is queued a second time.
                            addToWriteQueue(winnerChar)

                            addLeaderboardToWriteQueue(service)

                            continueWriteQueue()

                            checkFinishThenCleanUp()
                        } else {
                            connectionLostEnd()
                        }
                    }
                })
                displayCloseButton(false)
                displayNegativeButton(false)
                displayPositiveButton(false)
                setCancelable(false)
                draggable(false)
                cancelableOutside(false)
            }

        }
    }

    /**
     * The first slot shows our racket and the second the opponent's.
     */
    private fun createMatchView(myRacket: Racket, oppRacket: Racket): View {
        val matchView = activity.layoutInflater.inflate(R.layout.match_view, null)
        val matchRacket1 = matchView.findViewById<View>(R.id.match_racket_1)
        val matchRacket2 = matchView.findViewById<View>(R.id.match_racket_2)

        createItemHolder(matchRacket1, myRacket)
        createItemHolder(matchRacket2, oppRacket)

        return matchView
    }

    /**
     * Tapping a racket rotates it and shows its special description.
     */
    private fun createItemHolder(view: View, racket: Racket) {
        val itemViewHolder = ItemViewHolder(view, activity)
        itemViewHolder.initializeView(racket, true)

        itemViewHolder.itemView.setOnClickListener {
            itemViewHolder.rotateAnimation()
            itemViewHolder.showSpecialDescription()
        }
    }

}
