/*
 * Runs a Bluetooth LE exchange with a lock on top of the Nordic BleManager: it finds one GATT
 * service with two characteristics, subscribes to both, and writes command frames built by a
 * DOMProtocol instance as chunks to the collector characteristic. The single status field drives a
 * state machine that both notification handlers share. A success acknowledgement on the collector
 * characteristic moves a *_REQUEST or *_SEND state to its matching response or wait state. The
 * sensor handler gathers chunks in a DtsParser and then acts on the whole packet according to
 * status. Token opening needs lockInit and setLockData first; openLockViaToken then asks for a
 * nonce, answers with a token frame and reports the lock's reply through onAccessGranted,
 * onAccessDenied or onError.
 */
package com.minevio.domsdk.profile

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.SystemClock
import com.minevio.domsdk.DomAccessManager
import com.minevio.domsdk.profile.callback.DomCollectorCallback
import com.minevio.domsdk.profile.callback.DomManagerCallback
import com.minevio.domsdk.profile.callback.DomSensorCallback
import com.minevio.domsdk.profile.domprotocol.Common
import com.minevio.domsdk.profile.domprotocol.DOMProtocol
import com.minevio.domsdk.profile.domprotocol.Dialogs
import com.minevio.domsdk.profile.domprotocol.DtsParser
import com.minevio.domsdk.profile.domprotocol.OssTokenParser
import com.minevio.domsdk.utils.LogWriter
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import java.util.Arrays
import java.util.UUID
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data

/**
 * Holds one lock session at a time: one DOMProtocol, one DtsParser and one set of key material.
 * Each exchange reports its outcome through onAccessGranted, onAccessDenied, onResponse or
 * onError, called from the notification handlers or from openLockViaToken.
 */
abstract class DomManager(context: Context) : BleManager(context), DomManagerCallback {
    /**
     * Found in isRequiredServiceSupported and cleared in onServicesInvalidated. The lock's reply
     * packets arrive as notifications on it, and the one-byte acknowledgement is written back to
     * it.
     */
    private var sensorCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Every command chunk and token part is written here, and its notifications carry the lock's
     * acknowledgements. While it is null, sendCommand and sendCommandViaRawData return early and
     * openLockViaToken reports WRITE_FAILURE.
     */
    private var collectorCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The last frame sent through transmitCurrentChunksToLock. It is kept so the sensor handler
     * can resend it when a live packet arrives. Token parts are written directly and are never
     * stored here.
     */
    private var commandFrame: List<ByteArray?>? = null
    /**
     * Set by lockInit from advertisement bytes and cleared when that fails. Every frame is built
     * from it, so the send methods do nothing useful while it is null.
     */
    private var dom: DOMProtocol? = null
    /**
     * Collects notification chunks until receivedAllData reports a complete packet. Each handled
     * packet ends in bufferReset so the next packet starts from an empty buffer.
     */
    private var dts: DtsParser? = null
    /**
     * All three key fields are set together by setLockData. openLockViaToken refuses to run
     * without the keypair, and the token step dereferences token and pubLock with !!.
     */
    private var keypair: Xsalsa.KeyPair? = null
    private var token: ByteArray? = null
    private var pubLock: ByteArray? = null
    /**
     * Generated just before the token frame is built and passed again to getOssResponse when the
     * reply comes. It must not change between those two steps.
     */
    private var mobileNonce: ByteArray? = null
    /**
     * tokenId and readerId are passed unchanged to every onError call and to the events sent by
     * openLockViaToken.
     */
    private var tokenId: String? = null
    private var readerId: String? = null
    /**
     * Counts the nonce requests resent after a denial that asks for the token again. It is reset
     * only in openLockViaToken. With the limit of 2, the value goes 0→1→2, so one open gives at
     * most three token replies.
     */
    private var retryAccessToken = 0
    /**
     * Null unless enableLogger ran, and logData and saveData do nothing while it is null.
     */
    private var logger: LogWriter? = null

    /**
     * A *_REQUEST or *_SEND state is set when a frame is sent. The collector acknowledgement turns
     * it into the matching *_RESPONSE or *_WAIT state, and the sensor handler then processes the
     * full packet. In IDLE, acknowledgements are ignored and sensor chunks are thrown away.
     */
    enum class CURRENT_OPERATION {
        IDLE,
        OPEN_DIALOG_SEND,
        NONCE_SEND_REQUEST,
        NONCE_WAIT_RESPONSE,
        TOKEN_WAIT_RESPONSE,
        ALIVE_REQUEST,
        ALIVE_RESPONSE,
        READER_SN_REQUEST,
        READER_SN_RESPONSE,
        COMMAND_REQUEST,
        COMMAND_RESPONSE,
        FIRMWARE_DATA_SEND,
        FIRMWARE_DATA_RESPONSE,
        COMPLETE
    }

    /**
     * Changed only through setStateMachine, and read by both notification handlers, so every send
     * method must set it before its frames can be acknowledged.
     */
    private var status = CURRENT_OPERATION.IDLE
    private val TAG = "DOM-MANAGER"
    /**
     * Passed to SystemClock.sleep, so it is in milliseconds. The pause happens only before the
     * token is sent to a lock whose type byte is 101, and setDelayOfAccessSettings can change it.
     */
    private var delayOfAccessSetting = DOMProtocol.HISEC_DEFAULT_DELAY
    private val RETRY_ACCESS_TOKEN_MAX = 2

    /**
     * The three non-UNKNOWN values come from the lock's access code via getAccessGrantedResult.
     * UNKNOWN sends the reply down the denial path.
     */
    enum class AccessGrantedResult(val value: String) {
        ACCESS_GRANTED("ACCESS_GRANTED"), PERSISTENT_MODE_SET("PERSISTENT_MODE_SET"), PERSISTENT_MODE_RESET(
            "PERSISTENT_MODE_RESET"
        ),
        UNKNOWN("UNKNOWN")
    }

    /**
     * Returns a fresh callback instance on every call. That instance writes the characteristic
     * fields of this manager.
     */
    override fun getGattCallback(): BleManagerGattCallback {
        return DomBleManagerGattCallback()
    }

    /**
     * An inner class, so that service discovery can fill the outer characteristic fields that the
     * send methods check.
     */
    private inner class DomBleManagerGattCallback : BleManagerGattCallback() {
        /**
         * BleManager calls this after isRequiredServiceSupported returns true. Each notification
         * callback is registered before its notifications are enabled, so the earliest packets
         * already reach sensorCallback or collectorCallback. Exceptions are only logged.
         */
        override fun initialize() {
            try {
                LogUtil.d(TAG, "DomBleManagerGattCallback initialize()")
                setNotificationCallback(sensorCharacteristic).with(sensorCallback)
                enableNotifications(sensorCharacteristic).enqueue()
                setNotificationCallback(collectorCharacteristic).with(collectorCallback)
                enableNotifications(collectorCharacteristic).enqueue()
                LogUtil.d(
                    TAG,
                    "DomBleManagerGattCallback initialize sCh [" + (sensorCharacteristic != null) + "] cCh [" + (collectorCharacteristic != null) + ']'
                )
            } catch (e: Exception) {
                LogUtil.e(TAG, "domInit error", e)
                e.printStackTrace()
            }
        }

        /**
         * Asks for high connection priority, then looks up the service and both characteristics.
         * It returns true even when they are missing, so the connection still completes, and the
         * null fields then stop the send methods.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
            val domService = gatt.getService(UUID.fromString(DTS_SERVICE_UUID))
            if (domService != null) {
                sensorCharacteristic = domService.getCharacteristic(LBS_UUID_SENSOR_CHAR)
                collectorCharacteristic = domService.getCharacteristic(LBS_UUID_COLLECTOR_CHAR)
                LogUtil.d(
                    TAG,
                    "DomBleManagerGattCallback isRequiredServiceSupported sCh [" + (sensorCharacteristic != null) + "] cCh [" + (collectorCharacteristic != null) + ']'
                )
            } else LogUtil.d(TAG, "GattService is not available")
            return true
        }

        /**
         * Once these fields are null, every send method stops early until the services are
         * discovered again.
         */
        override fun onServicesInvalidated() {
            LogUtil.d(TAG, "DomBleManagerGattCallback onServicesInvalidated")
            sensorCharacteristic = null
            collectorCharacteristic = null
        }
    }


    /**
     * Queues every chunk of commandFrame in order as write-without-response. enqueue returns at
     * once, so the state set before this call is already in place when the acknowledgements
     * arrive. A null frame sends nothing.
     */
    private fun transmitCurrentChunksToLock() {
        if (commandFrame != null) {
            LogUtil.i(TAG, "Transmit the data to the lock")
            for (chunk: ByteArray? in commandFrame!!) {
                writeCharacteristic(
                    collectorCharacteristic,
                    chunk,
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                ).enqueue()
            }
        }
    }


    /**
     * Sent after each complete reply in the command, firmware and reader response states, before
     * the reply is handled.
     */
    private fun transmitSuccessMessage() {
        val successMessage = byteArrayOf(0x0F)
        writeCharacteristic(
            sensorCharacteristic,
            successMessage,
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        ).enqueue()
    }

    /**
     * Moves the protocol state machine to the given operation
     *
     * @param current
     */
    private fun setStateMachine(current: CURRENT_OPERATION) {
        // Every state change goes through here, so the log shows each transition as old and new
        // state.
        LogUtil.d(TAG, "change current machine from [$status] to [$current]")
        status = current
    }

    private fun logData(type: LogWriter.ParameterType, value: String) {
        if (logger != null) {
            logger!!.logWriteData(type, value)
        }
    }

    private fun saveData() {
        if (logger != null) {
            logger!!.logSave()
        }
    }

    /**
     * Handles the lock's acknowledgements. Only payloads that DtsParser accepts as success
     * messages advance the state; every other payload is dropped without a trace.
     */
    private val collectorCallback: DomCollectorCallback =
        object : DomCollectorCallback {
            override fun onLockStateChanged(
                device: BluetoothDevice,
                data: Data
            ) {
                // Any exception thrown while the acknowledgement is handled, including from the
                // result callbacks, is reported as FAILED_BLE_RESPONSE.
                try {
                    if (status == CURRENT_OPERATION.IDLE) {
                        return
                    }
                    if (data.value == null) {
                        return
                    }
                    if (dts == null) {
                        return
                    }
                    if (dts!!.checkSuccessMessage(data.value!!)) {
                        LogUtil.i(TAG, "Lock received the command successfully ")
                        when (status) {
                            // For the plain open command the acknowledgement is the final answer:
                            // the state moves to COMPLETE and access is reported with the fixed
                            // text "0x0f" as its id.
                            CURRENT_OPERATION.OPEN_DIALOG_SEND -> {
                                LogUtil.i(TAG, "current status is OPEN_DIALOG_SEND")
                                setStateMachine(CURRENT_OPERATION.COMPLETE)
                                onAccessGranted("0x0f", AccessGrantedResult.ACCESS_GRANTED)
                            }
                            // The nonce itself comes later as a sensor packet. That packet is
                            // handled in the NONCE_WAIT_RESPONSE branch there.
                            CURRENT_OPERATION.NONCE_SEND_REQUEST -> {
                                LogUtil.i(TAG, "current status is NONCE_SEND_REQUEST")
                                setStateMachine(CURRENT_OPERATION.NONCE_WAIT_RESPONSE)
                            }
                            CURRENT_OPERATION.ALIVE_REQUEST -> {
                                setStateMachine(CURRENT_OPERATION.ALIVE_RESPONSE)
                            }
                            CURRENT_OPERATION.FIRMWARE_DATA_SEND -> {
                                setStateMachine(CURRENT_OPERATION.FIRMWARE_DATA_RESPONSE)
                            }
                            CURRENT_OPERATION.COMMAND_REQUEST -> {
                                setStateMachine(CURRENT_OPERATION.COMMAND_RESPONSE)
                            }
                            CURRENT_OPERATION.READER_SN_REQUEST -> {
                                setStateMachine(CURRENT_OPERATION.READER_SN_RESPONSE)
                            }
                            // Each further success acknowledgement in COMPLETE reports access
                            // again, with the payload formatted by Arrays.toString. For example,
                            // bytes 1 and 2 give "[1, 2]".
                            CURRENT_OPERATION.COMPLETE -> {
                                LogUtil.i(TAG, "Process is done!")
                                onAccessGranted(
                                    Arrays.toString(data.value),
                                    AccessGrantedResult.ACCESS_GRANTED
                                )
                            }
                            else -> {
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e(TAG, "Collector data exception: ", e)
                    onError(
                        SdkError(
                            SdkError.StatusCode.FAILED_BLE_RESPONSE,
                            "BLE response failed"
                        ), readerId, tokenId, ""
                    )
                }
            }
        }

    /**
     * Here is how the protocol sensorCallback works when new data comes
     * Step1- it will check the buffer is completed or not
     * Step2- Depending on the app state, it should send specific request to the peer
     */
    private val sensorCallback: DomSensorCallback = object : DomSensorCallback {
        // Only the granted and the two office-mode codes map to a result. Every other code,
        // including denial reasons, gives UNKNOWN, which the token branch treats as access denied.
        private fun getAccessGrantedResult(codeInfo: OssTokenParser.CodeInfo): AccessGrantedResult {
            return when (codeInfo) {
                OssTokenParser.CodeInfo.ACCESS_GRANTED -> AccessGrantedResult.ACCESS_GRANTED
                OssTokenParser.CodeInfo.OFFICE_MODE_ENABLED -> AccessGrantedResult.PERSISTENT_MODE_SET
                OssTokenParser.CodeInfo.OFFICE_MODE_DISABLED -> AccessGrantedResult.PERSISTENT_MODE_RESET
                else -> AccessGrantedResult.UNKNOWN
            }
        }

        // Each chunk goes to dts before status is checked. A packet that is still incomplete waits
        // for more chunks while a request is active.
        override fun onSensorStateChanged(
            device: BluetoothDevice,
            data: Data
        ) {
            LogUtil.d(TAG, "sensor data received: $data")
            if (data.value == null) {
                return
            }
            if (dts == null) {
                return
            }
            // Both conditions must hold before the packet is handled. If the state is IDLE, the
            // else-branch below empties the buffer whether or not the packet was complete.
            if (dts!!.receivedAllData(data.value!!) && status != CURRENT_OPERATION.IDLE) {
                LogUtil.i(
                    TAG,
                    "Received data from the lock [" + status + "]: " + Common.print(
                        dts!!.getReceivedData()!!
                    )
                )
                when (status) {
                    // After acknowledging the reply, a live packet means the lock is still busy.
                    // The stored commandFrame is then resent and the state returns to
                    // COMMAND_REQUEST, so the next acknowledgement leads back to COMMAND_RESPONSE
                    // even if firmware data was being sent.
                    CURRENT_OPERATION.COMMAND_RESPONSE, CURRENT_OPERATION.FIRMWARE_DATA_RESPONSE, CURRENT_OPERATION.READER_SN_RESPONSE -> {
                        transmitSuccessMessage()
                        if (dts != null && dts!!.isLivePacket()) {
                            setStateMachine(CURRENT_OPERATION.COMMAND_REQUEST)
                            dts!!.bufferReset()
                            LogUtil.i(TAG, "resend")
                            transmitCurrentChunksToLock()
                            return
                        }
                        // The packet is read before the buffer is reset. The state returns to IDLE
                        // before onResponse gets the id that Common.extractId takes from it, and a
                        // null packet becomes NO_RESPONSE.
                        val rawData: ByteArray? = if (dts != null) {
                            dts!!.getReceivedData()
                        } else null
                        if (dts != null) {
                            dts!!.bufferReset()
                        }
                        setStateMachine(CURRENT_OPERATION.IDLE)
                        if (rawData != null) {
                            onResponse(Common.extractId(rawData))
                        } else {
                            onError(
                                SdkError(
                                    SdkError.StatusCode.NO_RESPONSE,
                                    "No response from lock"
                                ), readerId, tokenId, ""
                            )
                        }
                    }
                    // Uses getAliveRequestResponse rather than the raw packet. The callback runs
                    // before bufferReset and the move to IDLE, so any state a callback sets here
                    // is then replaced by IDLE.
                    CURRENT_OPERATION.ALIVE_RESPONSE -> {
                        if (dts != null && dts!!.getAliveRequestResponse() != null) {
                            LogUtil.i(
                                TAG,
                                Common.printHexPretty(dts!!.getAliveRequestResponse()!!)
                            )
                            onResponse(Common.extractId(if (dts != null) dts!!.getAliveRequestResponse() else null))
                        } else {
                            onError(
                                SdkError(
                                    SdkError.StatusCode.NO_RESPONSE,
                                    "No response from lock"
                                ), readerId, tokenId, ""
                            )
                        }
                        if (dts != null) {
                            dts!!.bufferReset()
                        }
                        setStateMachine(CURRENT_OPERATION.IDLE)
                    }
                    // The reply is decoded with the mobile nonce sent with the token and with the
                    // lock's firmware version.
                    CURRENT_OPERATION.TOKEN_WAIT_RESPONSE -> {
                        logData(LogWriter.ParameterType.RXDATE, "")
                        // deal with response from lock
                        val ossRaw = dts!!.getOssResponse(mobileNonce, dom!!.getFwVersion())
                        // A single byte equal to the first byte of NOT_ACCESS_ENTRY_RESPONSE is
                        // skipped. The return comes before bufferReset and saveData, and status
                        // stays TOKEN_WAIT_RESPONSE.
                        if (ossRaw.size == 1 && ossRaw[0] == DtsParser.RESPONSE_ERROR.NOT_ACCESS_ENTRY_RESPONSE.value[0]) {
                            LogUtil.e(TAG, "Ignore response from Master-entry")
                            return
                        }
                        // This local shadows the token field, so inside this branch token means
                        // the parser and not the stored access token.
                        val token = OssTokenParser(ossRaw)
                        // Only replies longer than one byte are parsed for access. Empty and other
                        // one-byte replies go to the error branch below with the parser's
                        // SdkError.
                        if (ossRaw.size > 1) {
                            logData(LogWriter.ParameterType.RESPONSE, Common.print(ossRaw))
                            // Receiving a valid message
                            if (token.isResponseValid()) {
                                // Everything is correct
                                setStateMachine(CURRENT_OPERATION.IDLE)
                                val accessGrantedResult = getAccessGrantedResult(
                                    token.checkAccessCode()!!
                                )
                                // Access granted and both office-mode results go to
                                // onAccessGranted. All other codes are handled as a denial.
                                if (accessGrantedResult != AccessGrantedResult.UNKNOWN) {
                                    LogUtil.d(TAG, "access is granted")
                                    onAccessGranted(
                                        Common.extractId(ossRaw),
                                        accessGrantedResult
                                    )
                                    LogUtil.ossResponse(token.parsedResponse.contentDeepToString())
                                    logData(LogWriter.ParameterType.RESULT, "Granted")
                                } else {
                                    LogUtil.d(
                                        TAG,
                                        "access is denied-> reason: " + token.getReason(),
                                        null,
                                        EventID.OPEN_ERROR
                                    )
                                    // When the parser asks for the token again and fewer than two
                                    // retries were used, a new nonce request restarts the
                                    // exchange. The return skips bufferReset and saveData below.
                                    if (token.getResendTokenRequired() && retryAccessToken < RETRY_ACCESS_TOKEN_MAX) {
                                        sendNonceRequest()
                                        retryAccessToken++
                                        return
                                    }

                                    // Here the access is denied.
                                    onAccessDenied(
                                        Common.extractId(ossRaw),
                                        token.getReason(),
                                        token.checkAccessCode() == OssTokenParser.CodeInfo.BATTERY_LOW
                                    )
                                    LogUtil.ossResponse(token.parsedResponse.contentDeepToString())
                                    logData(LogWriter.ParameterType.RESULT, "Access Denied")
                                }
                            } else {
                                // A reply that fails isResponseValid is reported with the parser's
                                // own SdkError. Its id comes from the no-argument getOssResponse.
                                LogUtil.d(TAG, "Wrong Response is received", null, EventID.OPEN_ERROR)
                                logData(LogWriter.ParameterType.RESULT, "Unknown")
                                onError(
                                    token.getSdkError(),
                                    readerId,
                                    tokenId,
                                    Common.extractId(if (dts != null) dts!!.getOssResponse() else null)
                                )
                                setStateMachine(CURRENT_OPERATION.IDLE)
                            }
                        } else {
                            LogUtil.d(
                                TAG,
                                "Un-expected received data from the lock",
                                null,
                                EventID.OPEN_ERROR
                            )
                            logData(LogWriter.ParameterType.RESULT, "Unknown")
                            onError(
                                token.getSdkError(), readerId, tokenId, Common.extractId(
                                    if (dts != null) dts!!.getOssResponse() else null
                                )
                            )
                            setStateMachine(CURRENT_OPERATION.IDLE)
                        }
                        // Runs after the granted, denied, invalid and too-short outcomes. The
                        // skipped one-byte reply and the token resend return before reaching it.
                        if (dts != null) {
                            dts!!.bufferReset()
                        }
                        saveData()
                    }
                    // The state moves to COMPLETE first. On success it becomes
                    // TOKEN_WAIT_RESPONSE, and any failure sets IDLE.
                    CURRENT_OPERATION.NONCE_WAIT_RESPONSE -> {
                        setStateMachine(CURRENT_OPERATION.COMPLETE)
                        // Getting response for Nonce Request
                        val nonceRawData = if (dts != null) dts!!.getReceivedNonce() else null
                        if (nonceRawData != null) {
                            LogUtil.i(
                                TAG,
                                "received nonce: " + Common.print(
                                    nonceRawData
                                )
                            )
                            logData(LogWriter.ParameterType.LNONCE, Common.print(nonceRawData))
                            //Delay is only used for Master Entry
                            if (dom!!.getLockTypeByte() == 101.toByte()) {
                                LogUtil.i(
                                    TAG,
                                    "Delay is required: $delayOfAccessSetting"
                                )
                                // SystemClock.sleep blocks the thread that delivers this
                                // notification for the whole delay, so nothing else is handled on
                                // it meanwhile.
                                SystemClock.sleep(delayOfAccessSetting.toLong())
                            }
                            try {
                                LogUtil.i(TAG, "sending token")
                                // A new mobile nonce is made for each token. It is stored so the
                                // TOKEN_WAIT_RESPONSE branch can decode the reply with it.
                                mobileNonce = dom!!.generateNonce()
                                logData(LogWriter.ParameterType.MNONCE, Common.print(mobileNonce!!))
                                val tokenFrame = dom!!.generateOssToken(
                                    12,
                                    token!!,
                                    nonceRawData,
                                    pubLock!!,
                                    mobileNonce!!
                                )
                                logData(LogWriter.ParameterType.MTOKEN, dom!!.rawDomPacket)

                                //Send all the packets to the lock
                                for (part in tokenFrame) {
                                    LogUtil.d(TAG, "sending data: " + Common.print(part))
                                    // Token parts are queued directly and not kept in
                                    // commandFrame, so a later live-packet resend does not repeat
                                    // them.
                                    writeCharacteristic(
                                        collectorCharacteristic,
                                        part,
                                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                    ).enqueue()
                                }
                                logData(LogWriter.ParameterType.TXDATE, "")

                                //Go to token wait response
                                setStateMachine(CURRENT_OPERATION.TOKEN_WAIT_RESPONSE)
                            } catch (e: IOException) {
                                // Only IOException is caught here. The state falls back to IDLE
                                // and FAILED_SEND_TOKEN is reported.
                                LogUtil.i(TAG, "SensorDataCallback $e", e)
                                setStateMachine(CURRENT_OPERATION.IDLE)
                                onError(
                                    SdkError(
                                        SdkError.StatusCode.FAILED_SEND_TOKEN,
                                        "Token send failed"
                                    ), readerId, tokenId, ""
                                )
                            }
                        } else {
                            // No nonce in the packet means the lock did not answer the request,
                            // which is reported as FAILED_SEND_NONCE.
                            onError(
                                SdkError(
                                    SdkError.StatusCode.FAILED_SEND_NONCE,
                                    "NONCE send failed"
                                ), readerId, tokenId, ""
                            )
                            setStateMachine(CURRENT_OPERATION.IDLE)
                        }
                        if (dts != null) {
                            dts!!.bufferReset()
                        }
                    }
                    else -> {
                        // Any other active state, such as a packet arriving before its
                        // acknowledgement, forwards the packet's id to onResponse and ends in
                        // IDLE.
                        onResponse(Common.extractId(if (dts != null) dts!!.getReceivedData() else null))
                        if (dts != null) {
                            dts!!.bufferReset()
                        }
                        setStateMachine(CURRENT_OPERATION.IDLE)
                    }
                }
            } else if (status == CURRENT_OPERATION.IDLE) {
                // In IDLE every chunk is discarded, so a late or unexpected packet cannot mix with
                // the next exchange.
                if (dts != null) {
                    dts!!.bufferReset()
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////  Static Methods   /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    companion object {
        const val DOM_LOCAL_NAME = "DOM"
        /**
         * Parsed in isRequiredServiceSupported to find the service that holds both
         * characteristics.
         */
        const val DTS_SERVICE_UUID = "0000FD23-0000-1000-8000-00805f9b34fb"
        private val LBS_UUID_SENSOR_CHAR: UUID = UUID.fromString("67C8F7DA-28A8-4447-88FE-9B830586F04B") //sensor characteristic,Notify
        private val LBS_UUID_COLLECTOR_CHAR: UUID = UUID.fromString("CF05894C-2633-4D1C-903B-B62935F78F84") //command collector characteristic,write,notify

        ///////////////////////////////////////////////////////////////////////////
        ///////////////  Northbound Methods   /////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////
        /**
         * getSerialNumberFromAdv method that extracts the target address (DST) of this particular lock
         *
         * @param adv        : advertisement packet that arrives from the lock.
         */
        fun getSerialNumberFromAdv(adv: ByteArray?): ByteArray? {
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.dst
            }
            return null
        }

        /**
         * getEntryId method that shows the meta data of this particular lock included in the advertisement
         */
        fun getEntryId(adv: ByteArray?): ByteArray? {
            // Unlike getSerialNumberFromAdv, this parses with true as the third argument and
            // returns src instead of dst.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, true)
                return dom.src
            }
            return null
        }

        fun isAssigned(adv: ByteArray?): Boolean {
            // A null advertisement counts as not assigned.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, true)
                return dom.isAssigned()
            }
            return false
        }

        fun convertCodeToString(code: Int?): String {
            // Uses an Int overload of valueOf on CodeInfo. A null code gives the text "Unknown".
            if (code != null) {
                return OssTokenParser.CodeInfo.valueOf(code).toString()
            }
            return "Unknown"
        }

        fun isToggleModeEnabled(adv: ByteArray?): Boolean {
            // A null advertisement gives false. Otherwise the flag comes from a parse with true as
            // the third argument.
            return if (adv == null) {
                false
            } else {
                val dom = DOMProtocol(adv, null, true)
                dom.isToggleModeEnabled
            }
        }

        fun getFirmwareVersion(adv: ByteArray?): Int {
            // Returns 0 for a null advertisement. openLockViaToken compares the same getFwVersion
            // value with ossFwRevStart to choose its flow.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.getFwVersion()
            }
            return 0
        }

        /**
         * Checks which type of lock it is
         */
        fun getTypeString(adv: ByteArray?): String {
            // Both a null advertisement and a null type string give "Unknown".
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.getLockTypeString() ?: "Unknown"
            }
            return "Unknown"
        }

        fun getTypeByte(adv: ByteArray?): Byte {
            // Returns 0 for a null advertisement. The token step compares this same
            // getLockTypeByte value with 101 to decide on the delay.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.getLockTypeByte()
            }
            return 0
        }

        fun getSnOfReader(adv: ByteArray?, response: String?): String? {
            // A null advertisement gives "None". With a non-null advertisement, response must not
            // be null, because !! throws NullPointerException.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.getSerialnumberOfReader(response!!)
            }
            return "None"
        }

        fun getEventAddressRange(addressRange: String?, count: Int?): String {
            // Both arguments must be non-null, because !! throws NullPointerException before
            // parseEventAddress runs.
            return DOMProtocol.parseEventAddress(addressRange!!, count!!)
        }

        fun getCalamityCard(data: String?): String {
            // data must be non-null, because !! throws before DOMProtocol is called.
            return DOMProtocol.getCalamityCard(data!!)
        }

        fun isIbeaconType(adv: ByteArray?): Boolean {
            // A null advertisement gives false.
            if (adv != null) {
                val dom = DOMProtocol(adv, null, false)
                return dom.isIBeaconType
            }
            return false
        }
    }

    ////////////////////////////////////////////////////////////////
    ///////////////////// Local APIs ///////////////////////////////////
    ///////////////////////////////////////////////////////////////
    fun lockInit(adv: ByteArray, config: Boolean) {
        // A new DtsParser drops any partly received packet. If DOMProtocol throws, the error is
        // logged and dom and dts are cleared, so no later command goes to the previous lock.
        try {
            // config goes into the same third DOMProtocol argument that the companion helpers fill
            // with true or false.
            dom = DOMProtocol(adv, null, config)
            dts = DtsParser()
        } catch (e: Exception) {
            LogUtil.e(TAG, "lockInit error", e, EventID.OPEN_ERROR)
            dom = null
            dts = null
        }
    }

    /**
     * The KeyPair is built first, so if its constructor throws, no field changes and false is
     * returned. Otherwise all five values are stored and true is returned.
     */
    fun setLockData(
        token: ByteArray,
        lockPub: ByteArray,
        pubMob: ByteArray,
        prvMob: ByteArray,
        tokenId: String?,
        readerId: String?
    ): Boolean {
        try {
            keypair = Xsalsa.KeyPair(pubMob, prvMob)
            this.token = token
            pubLock = lockPub
            this.tokenId = tokenId
            this.readerId = readerId
        } catch (e: Exception) {
            LogUtil.e(TAG, "setlocktoken error", e)
            return false
        }
        return true
    }

    fun setDelayOfAccessSettings(delay: Int) {
        // Only values above HISEC_MIN_DELAY and up to HISEC_MAX_DELAY are taken: the lower bound
        // is exclusive and the upper bound inclusive. Any other value leaves the current delay
        // unchanged.
        if (delay <= DOMProtocol.HISEC_MAX_DELAY && delay > DOMProtocol.HISEC_MIN_DELAY) {
            try {
                delayOfAccessSetting = delay
            } catch (e: Exception) {
                delayOfAccessSetting = DOMProtocol.HISEC_DEFAULT_DELAY
            }
        }
    }

    fun enableLogger() {
        // Builds a new LogWriter from the manager's context on each call. logData and saveData
        // write through it from then on.
        logger = LogWriter(context)
    }

    fun disableLogger() {
        // Closes the writer before dropping it, so later logData and saveData calls do nothing.
        if (logger != null) {
            logger!!.logClose()
            logger = null
        }
    }

    //////////////////////////////////////////
    /////// dom write functions  ////////////
    //////////////////////////////////////////
    fun getSRCID(): ByteArray? {
        // Null before lockInit succeeds or after it fails.
        return if (dom != null) dom!!.src else null
    }

    fun setSRCID(src: String?) {
        // Ignored while dom is null.
        if (dom != null) dom!!.setSRC(src)
    }

    @Throws(IOException::class)
    fun sendCommandViaRawData(command: Dialogs, rawData: String) {
        if (collectorCharacteristic == null || dom == null) {
            LogUtil.d(
                TAG,
                "collectorCharacteristic " + (collectorCharacteristic != null) + " dom " + (dom != null)
            )
            return
        }
        setStateMachine(
            if (command === Dialogs.FIRMWARE_DATA) CURRENT_OPERATION.FIRMWARE_DATA_SEND else CURRENT_OPERATION.COMMAND_REQUEST
        )
        LogUtil.i(TAG, "Sending to Lock: $rawData")
        commandFrame = dom!!.getChunks(rawData)
        transmitCurrentChunksToLock()
    }

    /**
     * Sends a command to the lock dom depending on the command type
     *
     * @param command
     */
    @Throws(IOException::class)
    fun sendCommand(command: Dialogs) {
        if (collectorCharacteristic == null || dom == null) {
            LogUtil.d(
                TAG,
                "collectorCharacteristic " + (collectorCharacteristic != null) + " dom " + (dom != null)
            )
            return
        }
        LogUtil.i(TAG, "firmware revision = " + dom!!.getFwVersion())
        when (command) {
            Dialogs.OPEN -> {
                commandFrame = dom!!.openDoor(12)
                setStateMachine(CURRENT_OPERATION.OPEN_DIALOG_SEND)
            }
            Dialogs.REQUEST_ALIVE -> {
                commandFrame = dom!!.requestAlive(12)
                setStateMachine(CURRENT_OPERATION.ALIVE_REQUEST)
            }
            // This dialog uses ALIVE_REQUEST, so its acknowledgement and reply follow the
            // ALIVE_RESPONSE branch of the sensor handler.
            Dialogs.HISEC_SN_READER -> {
                commandFrame = dom!!.getSnReader(12)
                setStateMachine(CURRENT_OPERATION.ALIVE_REQUEST)
            }
            Dialogs.MASTER_ENTRY -> {
                // No frame is built for it, so no earlier frame is sent in its place.
                commandFrame = null
                setStateMachine(CURRENT_OPERATION.COMMAND_REQUEST)
            }
            else -> {
                LogUtil.i(TAG, "Command is not recognized $command")
                return
            }
        }
        // For MASTER_ENTRY the frame is null, so only the state changes and nothing is written.
        transmitCurrentChunksToLock()
    }


    /**
     * Opens the lock with the stored token; the flow depends on the firmware revision of the lock
     *
     * @param event
     */
    @Throws(IOException::class)
    fun openLockViaToken(event: DomAccessManager.SendEvent?) {
        //Check the status of the connection
        if (collectorCharacteristic == null || dom == null) {
            LogUtil.d(
                TAG,
                "collectorCharacteristic " + (collectorCharacteristic != null) + " dom " + (dom != null)
            )
            onError(
                SdkError(
                    SdkError.StatusCode.WRITE_FAILURE,
                    "Characteristic or Dom is empty"
                ), readerId, tokenId, ""
            )
            return
        }
        if (keypair == null) {
            // This throws a Kotlin Error rather than an Exception, so catch blocks written for
            // Exception do not catch it.
            throw Error("the keypair and token are not initialized")
        }
        retryAccessToken = 0
        LogUtil.d(TAG, "firmware revision: " + dom!!.getFwVersion())
        // Opening process depends on firmware revision of lock
        if (dom!!.getFwVersion() >= DOMProtocol.ossFwRevStart) {
            // from 8797 fw revision nonce request for opening is required
            dom!!.setXsalsaKeyPair(keypair!!)
            commandFrame = dom!!.requestNonce(12)
            setStateMachine(CURRENT_OPERATION.NONCE_SEND_REQUEST)
            transmitCurrentChunksToLock()
            // The event is sent right after the chunks are queued, not after the lock acknowledges
            // them.
            event?.sendEvent(readerId, tokenId, MobileOpCode.TOKEN_SEND_TO_LOCK)
        } else {
            //for old fw revision a simple open command is sent
            commandFrame = dom!!.openDoor(12)
            setStateMachine(CURRENT_OPERATION.OPEN_DIALOG_SEND)
            transmitCurrentChunksToLock()
            event?.sendEvent(readerId, tokenId, MobileOpCode.OPEN_COMMAND_SEND)
        }
    }

    /**
     * Also used for token retries, so it leaves retryAccessToken unchanged. It does not check the
     * characteristics. With a null dom the frame is null and nothing is sent, yet the state still
     * becomes NONCE_SEND_REQUEST.
     */
    fun sendNonceRequest() {
        commandFrame = dom?.requestNonce(12)
        setStateMachine(CURRENT_OPERATION.NONCE_SEND_REQUEST)
        transmitCurrentChunksToLock()
    }
}
