/*
 * Drives one BLE reader at a time through a DomManager and reports what it answers to a
 * DomConfigurationCallback. connect() stores the target and queues a connection request. Commands
 * given before onDeviceReady wait in commandDom and are sent from that callback. Each response is
 * reported together with the command then held in commandDom. Any calls made while connected are
 * sent at once. The remaining methods only read fields out of an advertisement byte array through
 * DomManager's static helpers.
 */
package com.minevio.domsdk

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.minevio.domsdk.profile.DomManager
import com.minevio.domsdk.profile.callback.DomConfigurationCallback
import com.minevio.domsdk.profile.domprotocol.Common
import com.minevio.domsdk.profile.domprotocol.Dialogs
import com.minevio.masdk.SdkError
import com.minevio.masdk.utils.LogUtil
import no.nordicsemi.android.ble.ConnectRequest
import no.nordicsemi.android.ble.observer.ConnectionObserver
import java.io.IOException

/**
 * The advertisement passed in here is the one that getType(), getSnr(), getSRC() and the other
 * no-argument helpers read, and connect() hands it to lockInit.
 */
class DomConfigurationManager(
    applicationContext: Context,
    callback: DomConfigurationCallback,
    val advertisement: ByteArray,

) {
    private val domManager: DomManager
    private var connectRequest: ConnectRequest? = null
    private var device: BluetoothDevice? = null
    /**
     * Becomes true only in onDeviceReady, not on onDeviceConnected, so commands are queued until
     * the link is fully set up.
     */
    private var isConnected: Boolean = false
    /**
     * An empty string means no override: getSRC() then falls back to the entry id in the
     * advertisement, and connect() skips setSRCID.
     */
    private var tenantID: String = ""

    init {
        // All four overrides forward the raw response string unchanged, labelled with whatever
        // command commandDom holds at that moment.
        domManager = object : DomManager(applicationContext) {
            override fun onAccessGranted(response: String, result: DomManager.AccessGrantedResult) {
                LogUtil.d(TAG, "onAccessGranted: " + response)
                callback.onResponse(device!!, commandDom.command, response)
            }

            override fun onAccessDenied(response: String, reason: String, isBatteryLow: Boolean) {
                LogUtil.d(TAG, "onAccessDenied: " + response)
                callback.onResponse(device!!, commandDom.command, response)

            }

            override fun onResponse(response: String) {
                callback.onResponse(device!!, commandDom.command, response)
            }

            override fun onError(
                error: SdkError,
                readerId: String?,
                tokenId: String?,
                response: String
            ) {
                LogUtil.d(TAG, "onLockStateChanged error")
                callback.onResponse(device!!, commandDom.command, response)
            }
        }

        domManager.setConnectionObserver(object : ConnectionObserver {
            override fun onDeviceConnecting(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceConnecting")

            }

            override fun onDeviceConnected(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceConnected")
            }

            override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
                LogUtil.d(TAG, "onDeviceFailedToConnect")
                callback.onConnectFailed(device)
                isConnected = false
            }

            override fun onDeviceReady(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceReady: " + domManager.getSRCID()?.let { Common.printHexPretty(it) })
                // Send the command that was queued while the connection was being set up
                if (commandDom.command != Dialogs.NONE) {
                    if (!commandDom.hasPayload) {
                        domManager.sendCommand(
                            commandDom.command
                        )
                    } else {
                        domManager.sendCommandViaRawData(
                            commandDom.command,
                            commandDom.value
                        )
                    }
                    // The payload is cleared after sending so a later reconnect does not resend
                    // stale data; command is kept, so responses stay labelled with it.
                    commandDom.hasPayload = false
                    commandDom.value = ""
                }
                isConnected = true
                callback.onLockConnected(device)

            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceDisconnecting")
                isConnected = false
            }

            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                LogUtil.d(TAG, "onDeviceDisconnected")
                // disconnect() nulls the stored device and resets the queued command, so a later
                // connect() call is accepted again.
                disconnect()
                callback.onLockDisconnected(device)
                isConnected = false
            }
        })
    }

    /**
     * This call is ignored while connected or while a device is already stored; disconnect() must
     * clear the device before a different target is taken.
     */
    fun connect(target: BluetoothDevice) {
        if (!isConnected) {
            if (device == null) {
                LogUtil.d(TAG, "connecting...")
                device = target
                domManager.lockInit(advertisement, true)
                // The tenant id is applied after lockInit so that a value given earlier through
                // setSRC is set on the manager for this connection.
                if (tenantID.isNotEmpty()) domManager.setSRCID(tenantID)

                reconnect()
            } else {
                LogUtil.d(TAG, "Not connecting, device is NOT null")
            }
        } else {
            LogUtil.d(TAG, "The device is already connected!")
        }
    }

    /**
     * This does nothing until connect() has stored a device.
     */
    fun reconnect() {
        if (device != null) {
            LogUtil.d(TAG, "reconnecting...")
            // The request is retried 10 times with a 10 ms delay and uses a direct connection. The
            // then block clears connectRequest once the request finishes, so disconnect() cancels
            // only a request that is still pending.
            connectRequest = domManager.connect(device!!)
                .retry(10, 10)
                .useAutoConnect(false)
                .then { connectRequest = null }
            connectRequest?.enqueue()
        }
    }

    fun disconnect() {
        // Cleared first so connect() accepts a device again even if nothing was pending, and the
        // command of this connection is not sent again on the next one.
        device = null
        commandDom.command = Dialogs.NONE
        // A pending attempt is cancelled. If the link is already up, an orderly disconnect is
        // queued instead. If neither holds, only the state reset above takes effect.
        if (connectRequest != null) {
            connectRequest!!.cancelPendingConnection()
        } else if (domManager.isConnected()) {
            domManager.disconnect().enqueue()
        }
    }

    @Throws(IOException::class)
    fun sendCommand(command: Dialogs) {
        commandDom.command = command
        commandDom.hasPayload = false
        // When not connected, the command stays in commandDom with hasPayload false, and
        // onDeviceReady sends it without a payload.
        if (isConnected) {
            domManager.sendCommand(
                command
            )
            commandDom.value = ""
        }
    }

    /**
     * The payload is stored before the connection check. While disconnected, onDeviceReady sends
     * it through the raw-data path because hasPayload is set at the end.
     */
    @Throws(IOException::class)
    fun sendCommandViaRawData(command: Dialogs, payload: String) {
        commandDom.command = command
        commandDom.value = payload
        if (isConnected) {
            domManager.sendCommandViaRawData(
                commandDom.command,
                commandDom.value
            )
            commandDom.value = ""
        }
        commandDom.hasPayload = true
    }


    @Throws(IOException::class)
    fun sendAccessToken(
        token: String,
        locPubKey: String,
        mobilePrv: String,
        mobilePubKey: String,
        delay: Int
    ) {

        // The command is set first, so the access-granted, access-denied and error callbacks
        // report their responses under OSS_ACCESS_TOKEN.
        commandDom.command = Dialogs.OSS_ACCESS_TOKEN
        // The strings are converted to bytes and passed in this order: token, lock public key,
        // mobile public key, mobile private key. That differs from the parameter order of this
        // method. The delay is set and the token-based open is started only if setLockData returns
        // true.
        if (domManager.setLockData(
                Common.strToBytes(token),
                Common.strToBytes(locPubKey),
                Common.strToBytes(mobilePubKey),
                Common.strToBytes(mobilePrv),
                null,
                null
            )
        ) {
            domManager.setDelayOfAccessSettings(delay)
            domManager.openLockViaToken(null)
        }
    }

    fun enableLogger(enable: Boolean) {
        if (enable) domManager.enableLogger() else domManager.disableLogger()
    }


    /**
     * This is formatted with printHexPretty, while getType(adv) uses extractId, so the two
     * overloads can return different strings for the same byte.
     */
    fun getType(): String {
        return Common.printHexPretty(byteArrayOf(DomManager.getTypeByte(advertisement)))
    }

    fun getSnOfReader(response: String): String? {
        return DomManager.getSnOfReader(advertisement, response)
    }

    fun getTypeName(): String {
        return DomManager.getTypeString(advertisement)
    }

    fun getTypeName(adv: ByteArray): String {
        return DomManager.getTypeString(adv)
    }

    /**
     * This returns an empty string when the advertisement yields no serial number. Otherwise only
     * the bytes selected by extractBytes(sn, 1, 4) are formatted.
     */
    fun getSnr(): String {
        val sn = DomManager.getSerialNumberFromAdv(advertisement)
        return if (sn == null) "" else Common.extractId(Common.extractBytes(sn, 1, 4))
    }

    fun getType(adv: ByteArray): String {
        return Common.extractId(byteArrayOf(DomManager.getTypeByte(adv)))
    }

    fun getSnr(adv: ByteArray): String {
        val sn = DomManager.getSerialNumberFromAdv(adv)
        return if (sn == null) "" else Common.extractId(Common.extractBytes(sn, 1, 4))
    }

    fun getDST(): String {
        return Common.extractId(DomManager.getSerialNumberFromAdv(advertisement))
    }

    /**
     * A tenant id set through setSRC takes precedence over the entry id read from the stored
     * advertisement.
     */
    fun getSRC(): String {
        return if (tenantID.isNotEmpty()) tenantID else Common.extractId(
            DomManager.getEntryId(
                advertisement
            )
        )
    }

    fun getDST(adv: ByteArray): String {
        return Common.extractId(DomManager.getSerialNumberFromAdv(adv))
    }

    /**
     * This overload always reads from the given array and ignores any tenant id set through
     * setSRC.
     */
    fun getSRC(adv: ByteArray): String {
        return Common.extractId(DomManager.getEntryId(adv))
    }

    fun getFwVersion(adv: ByteArray): String {
        return DomManager.getFirmwareVersion(adv).toString()
    }

    fun getFwVersion(): String {
        return DomManager.getFirmwareVersion(advertisement).toString()
    }

    fun isToggleModeEnabled(adv: ByteArray): Boolean {
        return DomManager.isToggleModeEnabled(adv)
    }

    fun isAssigned(adv: ByteArray): Boolean {
        return DomManager.isAssigned(adv)
    }

    fun isAssigned(): Boolean {
        return DomManager.isAssigned(advertisement)
    }

    fun convertCodeToString(code: Int?): String {
        return DomManager.convertCodeToString(code)
    }

    fun getEventAddressRange(range: String, count: Int): String {
        return DomManager.getEventAddressRange(range, count)
    }

    fun getCalamityCard(data: String): String {
        return DomManager.getCalamityCard(data)
    }

    /**
     * The id is kept so that connect() can apply it again after lockInit.
     */
    fun setSRC(src: String) {
        this.tenantID = src
        domManager.setSRCID(src)
    }

    companion object {
        const val TAG = "DOM-CONFIGURATION-MANAGER"
    }

    /**
     * This is a Kotlin object, so there is a single queue slot shared by every
     * DomConfigurationManager instance rather than one per manager.
     */
    internal object commandDom {
        var command: Dialogs = Dialogs.NONE
        var hasPayload: Boolean = false
        var value: String = ""
    }
}
