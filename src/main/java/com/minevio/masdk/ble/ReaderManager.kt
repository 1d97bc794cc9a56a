/*
 * Runs one reader operation per BLE connection on top of the Nordic BleManager: each public entry
 * method records the target reader, the operation in readerFunction and its parameters, then
 * connects. When the link is ready, the connection observer sends the operation's first RCAM
 * request. Incoming notifications go to rcamManager, whose handlers either write the next request
 * through writeData or disconnect and report success through ReaderManagerCallbacks. Two
 * WaitForResponse timers guard the connect and each write. Any error goes through failure(), which
 * stops both timers, disconnects, clears the RCAM state and reports at most once per connect().
 */
package com.minevio.masdk.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log

import com.minevio.masdk.Constants
import com.minevio.masdk.SdkError
import com.minevio.masdk.SdkError.StatusCode
import com.minevio.masdk.ble.callback.ReaderManagerCallbacks
import com.minevio.masdk.ble.rcam.BleResponseAssign
import com.minevio.masdk.ble.rcam.BleResponseConnect
import com.minevio.masdk.ble.rcam.BleResponseExchangeKeys
import com.minevio.masdk.ble.rcam.BleResponseExitConfigMode
import com.minevio.masdk.ble.rcam.BleResponseGetOperationResult
import com.minevio.masdk.ble.rcam.BleResponseGetTxPower
import com.minevio.masdk.ble.rcam.BleResponseIdentifyReader
import com.minevio.masdk.ble.rcam.BleResponseInit
import com.minevio.masdk.ble.rcam.BleResponseSetId
import com.minevio.masdk.ble.rcam.BleResponseSetTxPower
import com.minevio.masdk.ble.rcam.BleResponseToken
import com.minevio.masdk.ble.rcam.RCamManager
import com.minevio.masdk.ble.rcam.RCamResult
import com.minevio.masdk.ble.scan.DiscoveredReaders
import com.minevio.masdk.ta.enums.CommandType
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.toHexString
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.generalScope

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.observer.ConnectionObserver

/**
 * Access reader manager class for communication with Reader over BLE
 */
abstract class ReaderManager(context: Context) : BleManager(context), ReaderManagerCallbacks {

    companion object {
        private const val TAG = "[TKH].sdk.RM"
    }

    /**
     * Picks the first request in onDeviceReady and decides how connect, token and operation-result
     * responses are read; it keeps its value after an operation until the next entry method
     * overwrites it.
     */
    private var readerFunction: ReaderFunction = ReaderFunction.NONE

    /**
     * Set only in isRequiredServiceSupported, together with serviceSupported; when it is false,
     * writeData splits the payload into MTU-sized packets.
     */
    private var useLongWrite = false
    /**
     * Also controls shouldClearCacheWhenDisconnected, so a reader without the expected service has
     * its GATT cache cleared on disconnect.
     */
    private var serviceSupported = false
    /**
     * Forwarded to the connect and token callbacks for SEND_TOKEN. It is cleared when an operation
     * result arrives and on every disconnect, so it never carries over to the next operation.
     */
    private var isNaToken = false

    /**
     * RX is the characteristic written to and TX the one notifications arrive on; both are nulled
     * on disconnect or service invalidation, and after that writeData drops frames.
     */
    private var uartCharacteristic: BluetoothGattCharacteristic? = null
    private var uartTxCharacteristic: BluetoothGattCharacteristic? = null

    private var lastErrorCode: Int? = null
    private var lastErrorMessage: String? = null
    /**
     * Set by failure() and cleared only in connect(), so one operation reports one error.
     */
    private var failureSent = false

    private var currentReader: DiscoveredReaders.DiscoveredReader? = null
    /**
     * Sent by onDeviceReady for EXCHANGE_PK; base62ReaderId is written after the reader answers
     * the key exchange.
     */
    private var organisationPk: String = ""
    private var base62ReaderId: String = ""
    /**
     * Used by the SET_TX_POWER request in onDeviceReady and by the token step of
     * SET_TX_POWER_ASSIGN_STEP.
     */
    private var txPower = TxPower.dBm_MINUS_16
    /**
     * Set before each requested disconnect, so onDeviceDisconnected can tell it apart from a link
     * loss; the observer resets it afterwards.
     */
    private var disconnecting: Boolean = false

    /**
     * Routes the BLE library's own log output to Logcat under a separate tag.
     */
    override fun log(priority: Int, message: String) {
        Log.println(priority, "[TKH].BLE", message)
    }

    private fun connect() {
        // Cleared first so each new operation can report one failure, a missing device included.
        failureSent = false
        val device = currentReader?.device
        if(device == null) {
            failure(StatusCode.NO_DISCOVERED_READER)
            return
        }

        LogUtil.d(TAG, "Connect")
        // Up to three retries without autoConnect. No fail callback is attached here, so the
        // connection timer is what reports a connect that never completes.
        connect(device)
            .retry(3)
            .useAutoConnect(false)
            .enqueue()

        timeWaitedForConnection.start()
    }

    /**
     * The flag must be set before the request is queued, otherwise the resulting disconnect would
     * be reported as UNEXPECTED_DISCONNECT.
     */
    private fun doDisconnect() {
        disconnecting = true
        disconnect().enqueue()
    }

    /**
     * Started after every write and stopped by any incoming notification. The connection timer is
     * started in connect() and stopped when the device connects or becomes ready.
     */
    private val timeWaitedForResponse = WaitForResponse {
        failure(StatusCode.READER_READ_TIMEOUT)
    }
    private val timeWaitedForConnection = WaitForResponse {
        failure(StatusCode.READER_CONNECTION_TIMEOUT)
    }

    /**
     * Adapts RCAM frames to this connection: onSend pushes outgoing frames through writeData. Each
     * handler either sends the next request on the same link or ends with doDisconnect() before
     * the matching success callback.
     */
    private val rcamManager = object : RCamManager() {

        // Holds the reader's public key, in hex, between the key-exchange reply and the set-ID
        // reply.
        private var readerPK: String? = null

        override fun onSend(data: Data) {
            writeData(data)
        }

        // Ends the link before reporting, so the callback never runs while this connection is
        // still open.
        override fun onInitResponseReceived(bleResponseInit: BleResponseInit) {
            LogUtil.d(TAG, "Init Response Received: $bleResponseInit")
            val reader = currentReader

            if(reader == null) {
                failure(StatusCode.NO_READER)
                return
            }

            val readerId = reader.id

            if(readerId == null) {
                failure(StatusCode.NO_READER_ID)
                return
            }
            doDisconnect()
            onInitResponseReceived(readerId)
        }

        // Checks the reader, its ID and non-empty reader data before branching. Only UNASSIGN,
        // SET_TX_POWER_ASSIGN_STEP and SEND_TOKEN expect a connect response; any other function,
        // such as GET_TX_POWER, fails with UNHANDLED_FUNCTION.
        override fun onConnectResponseReceived(bleResponseConnect: BleResponseConnect) {
            LogUtil.d(TAG, "Connect Response Received: $bleResponseConnect")

            val reader = currentReader

            if(reader == null) {
                failure(StatusCode.NO_READER)
                return
            }

            val readerId = reader.id

            if(readerId == null) {
                failure(StatusCode.NO_READER_ID)
                return
            }

            val readerData = bleResponseConnect.readerData

            if(readerData == null) {
                failure(StatusCode.NO_READER_DATA)
                return
            }

            if(readerData.isEmpty()) {
                failure(StatusCode.EMPTY_READER_DATA)
                return
            }
            LogUtil.d(TAG, "onConnectResponseReceived: $readerFunction isNaToken $isNaToken ")
            when(readerFunction) {
                ReaderFunction.UNASSIGN -> {
                    onConnectResponseReceivedReadyToUnAssign(readerId, readerData)
                }
                ReaderFunction.SET_TX_POWER_ASSIGN_STEP -> {
                    onConnectResponseReceivedReadyToSetTxPower(readerId, readerData)
                }
                ReaderFunction.SEND_TOKEN -> {
                    onConnectResponseReceived(readerId, readerData, isNaToken)
                }
                else -> {
                    failure(StatusCode.UNHANDLED_FUNCTION, "For fuction: $readerFunction")
                }
            }
        }


        // A non-zero status fails. For SET_TX_POWER_ASSIGN_STEP the function switches to
        // SET_TX_POWER before the set request goes out on the same link, so the later operation
        // result is checked in the SET_TX_POWER branch. Trace for setTxPower(reader, power, true):
        // sendConnect, connect response, token status 0, setTxPower, onTxPowerSet,
        // getOperationResult, which must return CONFIG_MODE_OK.
        override fun onTokenResponseReceived(bleResponseToken: BleResponseToken) {
            LogUtil.d(TAG, "Token Response Received: $bleResponseToken")
            if(bleResponseToken.status != 0) {
                failure(StatusCode.INCORRECT_TOKEN_RESPONSE, bleResponseToken.toString())
            } else {
                when(readerFunction) {
                    ReaderFunction.SET_TX_POWER_ASSIGN_STEP -> {
                        readerFunction = ReaderFunction.SET_TX_POWER
                        setTxPower(txPower)
                    }
                    else -> {
                        getOperationResult()
                    }
                }

            }
        }

        override fun onIdentifyReaderResponseReceived(bleResponseIdentifyReader: BleResponseIdentifyReader) {
            LogUtil.d(TAG, "Identify Reader response Received: $bleResponseIdentifyReader")
            val reader = currentReader

            if(reader == null) {
                failure(StatusCode.NO_READER)
                return
            }

            val readerId = reader.id

            if(readerId == null) {
                failure(StatusCode.NO_READER_ID)
                return
            }
            doDisconnect()
            onIdentifyReaderReceived(readerId, 1)
        }

        // Stores the key, or null if the reply has none, and then sends the reader ID. A missing
        // key is reported only once the ID-set reply arrives.
        override fun onKeyExchange(bleResponseExchangeKeys: BleResponseExchangeKeys) {
            LogUtil.d(TAG, "Reader KeyExchange finished")
            readerPK = bleResponseExchangeKeys.publicKey?.toHexString()
            setReaderId(base62ReaderId)
        }

        override fun onIdSet(bleResponseSetId: BleResponseSetId) {
            LogUtil.d(TAG, "ReaderID set")

            val publicKey = readerPK

            if(publicKey == null) {
                LogUtil.e(TAG, "Public key of the reader is null")
                failure(StatusCode.EXCHANGE_FAILURE, "Reader PK is null")
            } else {
                onKeyExchanged(publicKey)
            }
        }

        // The reply bytes are hex-encoded and mapped through TxPower.valueOfHex. An unknown value,
        // an exception or missing data each fail with WRONG_TX_VALUE. The return inside let leaves
        // the whole method, so the elvis branch runs only when readerData is null.
        override fun onTxPowerGet(bleResponseGetTxPower: BleResponseGetTxPower) {
            LogUtil.d(TAG, "Received TX Get Power response  ${bleResponseGetTxPower.readerData?.toHexString()}")
            bleResponseGetTxPower.readerData?.let {
                try {
                    val power = TxPower.valueOfHex(it.toHexString())
                    if (power == null) {
                        failure(StatusCode.WRONG_TX_VALUE, "Wrong TX Power response value")
                        return
                    }
                    doDisconnect()
                    onTxPowerGet(power)
                } catch (exception: Exception) {
                    failure(StatusCode.WRONG_TX_VALUE, "Get TX Power error ${exception.message}")
                }
            } ?: failure(StatusCode.WRONG_TX_VALUE, "Get TX Power response without data")
        }

        override fun onTxPowerSet(bleResponseSetTxPower: BleResponseSetTxPower) {
            LogUtil.d(TAG, "Received TX Set Power response. Reader function $readerFunction")
            getOperationResult()
        }

        override fun onExitConfigMode(bleResponse: BleResponseExitConfigMode) {
            LogUtil.d(TAG, "on ExitConfigMode, function $readerFunction")

            doDisconnect()
            onExitConfigMode()
        }

        override fun onAssign(bleResponseAssign: BleResponseAssign) {
            LogUtil.d(TAG, "Reader assign finished")

            getOperationResult()
        }

        // isNaToken is read and cleared first, so the flag is consumed whichever branch follows.
        // UNASSIGN, ASSIGN and both TX-power functions each need their own OK code. SEND_TOKEN
        // does not look at cmdResult and always reports status 0 with the saved flag.
        override fun onGetOperationResultReceived(bleResponseGetOperationResult: BleResponseGetOperationResult) {

            val isNa = isNaToken
            isNaToken = false

            when (readerFunction) {
                ReaderFunction.UNASSIGN -> {
                    if (bleResponseGetOperationResult.cmdResult != BleResponseGetOperationResult.UNASSIGN_OK) {
                        failure(StatusCode.UNASSIGN_READER_FAILED, bleResponseGetOperationResult.toString())
                        return
                    }

                    doDisconnect()
                    onUnassigned()
                }
                ReaderFunction.SET_TX_POWER -> {
                    LogUtil.d(
                        TAG,
                        "CODE $bleResponseGetOperationResult result ${bleResponseGetOperationResult.cmdResult} code ${bleResponseGetOperationResult.cmdResultCode}"
                    )
                    if (bleResponseGetOperationResult.cmdResult != BleResponseGetOperationResult.CONFIG_MODE_OK) {
                        failure(StatusCode.CONFIG_MODE_FAILED, bleResponseGetOperationResult.toString())
                        return
                    }

                    doDisconnect()
                    onTxPowerSet()
                }
                ReaderFunction.SEND_TOKEN -> {
                    val reader = currentReader

                    if(reader == null) {
                        failure(StatusCode.NO_READER)
                        return
                    }

                    val readerId = reader.id

                    if(readerId == null) {
                        failure(StatusCode.NO_READER_ID)
                        return
                    }

                    doDisconnect()
                    onTokenResponseReceived(readerId, 0, isNa)
                }
                ReaderFunction.ASSIGN -> {
                    if (bleResponseGetOperationResult.cmdResult != BleResponseGetOperationResult.ASSIGN_OK) {
                        failure(StatusCode.ASSIGN_READER_FAILED, bleResponseGetOperationResult.toString())
                        return
                    }

                    doDisconnect()
                    onAssigned()
                }
                ReaderFunction.SET_TX_POWER_ASSIGN_STEP -> {
                    if (bleResponseGetOperationResult.cmdResult != BleResponseGetOperationResult.CONFIG_MODE_OK) {
                        failure(StatusCode.CONFIG_MODE_FAILED, bleResponseGetOperationResult.toString())
                        return
                    }

                    doDisconnect()
                    onTxPowerSet()
                }
                else -> {
                    failure(StatusCode.UNHANDLED_OPERATION_RESULT)
                    return
                }
            }
        }
    }

    init {
        // Drives the start of each operation: connection progress stops the connection timer, and
        // readiness sends the first request for the current readerFunction.
        setConnectionObserver(object : ConnectionObserver {

            override fun onDeviceConnecting(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceConnecting, state=connecting")
            }

            // Stopped again in onDeviceReady; stopping twice is harmless because stop() returns
            // early when no job is pending.
            override fun onDeviceConnected(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceConnected, connected=true, state=discovering services")

                timeWaitedForConnection.stop()
            }

            override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
                LogUtil.d(TAG, "onDeviceFailedToConnect, reason $reason")
            }

            // Ready means service discovery and initialize() have finished. UNASSIGN and
            // SET_TX_POWER_ASSIGN_STEP open with the same connect request as SEND_TOKEN. ASSIGN
            // has no case here and is only logged.
            override fun onDeviceReady(device: BluetoothDevice) {
                timeWaitedForConnection.stop()

                when (readerFunction) {
                    ReaderFunction.EXCHANGE_PK -> {
                        rcamManager.exchangePublicKey(organisationPk)
                    }
                    ReaderFunction.SEND_TOKEN -> {
                        LogUtil.d(TAG, "onDeviceReady, supported=true, state=null, rcamManager.connected()")
                        rcamManager.sendConnect()
                    }
                    ReaderFunction.IDENTIFY_READER -> {
                        LogUtil.d(TAG, "sendIdentityReader")
                        rcamManager.sendIdentityReader()
                    }
                    ReaderFunction.UNASSIGN -> {
                        LogUtil.d(TAG, "sendToken - unassign")
                        rcamManager.sendConnect()
                    }
                    ReaderFunction.SET_TX_POWER_ASSIGN_STEP -> {
                        LogUtil.d(TAG, "Set tx power - send token")
                        rcamManager.sendConnect()
                    }
                    ReaderFunction.GET_TX_POWER -> {
                        LogUtil.d(TAG, "on device ready - Getting tx power")
                        rcamManager.getTxPower()
                    }
                    ReaderFunction.SET_TX_POWER -> {
                        LogUtil.d(TAG, "on device ready - Setting tx power")
                        rcamManager.setTxPower(txPower)
                    }
                    ReaderFunction.EXIT_CONFIGURATION_MODE -> {
                        LogUtil.d(TAG, "on device ready - Exit config mode")
                        rcamManager.exitConfigMode()
                    }
                    else -> LogUtil.d(TAG, "Unhandled device ready: $readerFunction")
                }
            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                LogUtil.d(TAG, "onDeviceDisconnecting, connected=false")
            }

            // A disconnect that doDisconnect() did not request becomes UNEXPECTED_DISCONNECT. That
            // failure calls doDisconnect() itself, so the flag is reset only after it.
            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                isNaToken = false
                LogUtil.d(TAG, "onDeviceDisconnected, reason=$reason")

                if (!disconnecting)
                    failure(StatusCode.UNEXPECTED_DISCONNECT)

                disconnecting = false
            }
        })
    }

    /**
     * Reports an error at most once per connect() call, since failureSent is only cleared there;
     * later failures are logged but not delivered. It always queues a disconnect and clears the
     * RCAM state and stops the timers, so a failing step never leaves the link open.
     */
    private fun failure(statusCode: StatusCode, message: String? = null) {

        // Worked example: message "x", lastErrorCode 5 and lastErrorMessage "m" give "x (5: m)". A
        // null message with no stored error gives "null", and a null message with a stored error
        // gives "null (5: m)".
        val errorMessage =
            if (lastErrorMessage != null) message + " ($lastErrorCode: $lastErrorMessage)" else message.toString()

        // Cleared here so a stored reader error is appended to one report only.
        lastErrorMessage = null
        lastErrorCode = null

        val error = SdkError(
            statusCode,
            errorMessage
        )

        LogUtil.e(TAG, "Failure $error sent: $failureSent")
        // The operation ends here, so neither timer may fire on the next one.
        timeWaitedForResponse.stop()
        timeWaitedForConnection.stop()
        // Goes through doDisconnect(), so the disconnect it causes is not reported a second time
        // as unexpected.
        doDisconnect()
        rcamManager.clear()

        // readerFunction is passed along so the caller can tell which operation failed.
        if (!failureSent)
            onFailure(
                currentReader?.id,
                error,
                readerFunction
            )

        failureSent = true
    }

    /**
     * Drops the frame without starting a timer if there is no RX characteristic, no payload or no
     * device. A GATT write failure becomes WRITE_FAILURE, which in turn disconnects.
     */
    fun writeData(data: Data) {
        if (uartCharacteristic == null) return
        if (data.size() == 0) return
        if (bluetoothDevice == null) return

        LogUtil.d(TAG, "writeData $data")

        val request = writeCharacteristic(uartCharacteristic, data.value).fail { _, status ->
            failure(StatusCode.WRITE_FAILURE, "Disconnect after failure $status")
        }

        if (!useLongWrite) {
            request.split()
        }

        request.enqueue()

        // Each queued frame expects a notification within READER_TIMEOUT_MILLIS, or
        // READER_READ_TIMEOUT is reported.
        timeWaitedForResponse.start()
    }

    override fun getGattCallback(): BleManagerGattCallback {
        return object : BleManagerGattCallback() {

            /**
             * Returning false makes the library reject the device. The flags are reset first so
             * values from an earlier reader never carry over. Only the RX write property is
             * checked; the TX characteristic is just looked up.
             */
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                serviceSupported = false
                useLongWrite = false

                val reader = currentReader

                val service = gatt.getService(UUID.fromString(reader?.getUUIDService()))

                if (service != null) {
                    uartCharacteristic =
                        service.getCharacteristic(UUID.fromString(reader?.getRXCharacteristic()))
                    uartTxCharacteristic =
                        service.getCharacteristic(UUID.fromString(reader?.getTXCharacteristic()))
                }

                val rx = uartCharacteristic

                if (rx != null) {
                    val rxWriteProperty =
                        rx.properties and BluetoothGattCharacteristic.PROPERTY_WRITE
                    if (rxWriteProperty > 0) {
                        rx.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        useLongWrite = true
                        serviceSupported = true
                    }
                }

                return serviceSupported
            }

            /**
             * Each notification stops the response timer before it is parsed. Any RCAM result
             * other than OK ends the operation with WRONG_STATUS_CODE.
             */
            override fun initialize() {
                setNotificationCallback(uartTxCharacteristic)
                    .with { _, data ->
                        LogUtil.d(TAG, "data received: $data")
                        timeWaitedForResponse.stop()
                        val result = rcamManager.dataReceived(data)

                        LogUtil.d(TAG, "Received RCAM result: $result, $data")

                        if (result.statusCode != RCamResult.StatusCode.OK) {
                            failure(StatusCode.WRONG_STATUS_CODE, result.toString())
                        }
                    }

                enableNotifications(uartTxCharacteristic).enqueue()
            }

            override fun onDeviceDisconnected() {
                uartCharacteristic = null
                uartTxCharacteristic = null
            }


            override fun onServicesInvalidated() {
                LogUtil.d(TAG, "onServicesInvalidated")
                uartCharacteristic = null
                uartTxCharacteristic = null
            }
        }
    }

    /**
     * Keeping the cache only for supported readers means an unsupported one is discovered again
     * from scratch on the next connect.
     */
    override fun shouldClearCacheWhenDisconnected(): Boolean {
        return !serviceSupported
    }

    /**
     * The connect response later branches on isNaToken, so the flag is set before connecting.
     */
    fun sendToken(reader: DiscoveredReaders.DiscoveredReader, isNaToken: Boolean) {
        this.isNaToken = isNaToken
        readerFunction = ReaderFunction.SEND_TOKEN
        LogUtil.d(TAG, "sendConnect: readerId: ${reader.id} function: $readerFunction isNaToken: $isNaToken")
        this.currentReader = reader

        connect()
    }

    /**
     * Uses the link that is already open and does not connect. Only ACCESS switches to SEND_TOKEN;
     * other command types keep the current function, for example UNASSIGN, so the operation result
     * is judged by that function's branch.
     */
    fun sendEndToken(endtoken: ByteArray, commandType: CommandType) {
        LogUtil.d(TAG, "sendToken, command $commandType function $readerFunction")
        if (commandType == CommandType.ACCESS) {
            readerFunction = ReaderFunction.SEND_TOKEN
        }
        rcamManager.sendToken(endtoken)
    }

    /**
     * Chain: on ready exchangePublicKey, then the reader key reply, then setReaderId(basedId),
     * then onIdSet, which reports onKeyExchanged with the reader key.
     */
    fun exchangeKeys(reader: DiscoveredReaders.DiscoveredReader, publicKey: String, basedId: String) {
        LogUtil.d(TAG, "assign public key name:${reader.name} ")

        this.currentReader = reader
        this.organisationPk = publicKey
        this.readerFunction = ReaderFunction.EXCHANGE_PK

        LogUtil.d(TAG, "exchangeKeys: $readerFunction")
        base62ReaderId = basedId

        connect()
    }

    /**
     * Does not connect. It only selects ASSIGN and sets the RCAM assign flag, and the result is
     * accepted only with ASSIGN_OK after onAssign.
     */
    fun assign(reader: DiscoveredReaders.DiscoveredReader) {
        this.currentReader = reader
        this.readerFunction = ReaderFunction.ASSIGN

        LogUtil.d(TAG, "assign: $readerFunction")
        rcamManager.setAssignFlag()
    }

    /**
     * The reader is marked as not presentable before the connect starts.
     */
    fun unassign(reader: DiscoveredReaders.DiscoveredReader) {
        reader.canPresent = false
        this.currentReader = reader
        this.readerFunction = ReaderFunction.UNASSIGN
        connect()
    }

    /**
     * With useToken the reader first gets the connect and token exchange, and then the set request
     * on the same link; without it the set request is sent straight away when the link is ready.
     */
    fun setTxPower(reader: DiscoveredReaders.DiscoveredReader, power: TxPower, useToken: Boolean) {
        this.currentReader = reader
        this.readerFunction = if (useToken) ReaderFunction.SET_TX_POWER_ASSIGN_STEP else ReaderFunction.SET_TX_POWER
        this.txPower = power
        LogUtil.d(TAG, "Setting reader txPower, using token: $useToken")
        connect()
    }

    /**
     * The reply is decoded in onTxPowerGet, which disconnects before reporting the value.
     */
    fun getTxPower(reader: DiscoveredReaders.DiscoveredReader) {

        this.currentReader = reader
        this.readerFunction = ReaderFunction.GET_TX_POWER
        connect()
    }

    fun exitConfigMode(reader: DiscoveredReaders.DiscoveredReader) {

        this.currentReader = reader
        this.readerFunction = ReaderFunction.EXIT_CONFIGURATION_MODE

        LogUtil.d(TAG, "Exit reader config mode")
        connect()
    }

    fun sendIdentityReader(reader: DiscoveredReaders.DiscoveredReader) {
        LogUtil.d(TAG, "sendIdentityReader")
        this.currentReader = reader
        this.readerFunction = ReaderFunction.IDENTIFY_READER

        LogUtil.d(TAG, "sendIdentityReader: $readerFunction")
        connect()
    }

    /**
     * Holds at most one pending job: start() replaces any earlier job, and the block runs only if
     * READER_TIMEOUT_MILLIS passes without stop() being called.
     */
    inner class WaitForResponse(
        private val block: () -> Unit
    ) : CoroutineScope by generalScope() {

        private var job: Job? = null

        fun start() {
            LogUtil.d(TAG, "Wait for response $job")
            stop()
            job = launch {
                delay(Constants.READER_TIMEOUT_MILLIS)
                block()
            }.apply {
                invokeOnCompletion {
                    LogUtil.d(TAG, "Wait for response job completed")
                    // A timer that start() has already replaced leaves the new one running.
                    if (this@WaitForResponse.job === this) stop()
                }
            }
        }

        fun stop() {
            LogUtil.d(TAG, "Stop waiting for response $job")
            // The field is cleared before the cancel is launched, so a start() that follows right
            // away sees no pending job and the cancel reaches only the old one.
            val job = job ?: return
            this.job = null
            launch {
                job.cancelAndJoin()
            }
        }
    }
}
