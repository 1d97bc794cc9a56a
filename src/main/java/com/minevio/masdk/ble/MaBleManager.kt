/*
 * Abstract base that ties a BLE scanner and a reader connection manager to token decisions
 * supplied by subclasses through the MaBleManagerCallbacks methods. Scan results pass through the
 * scanner's onReaderFound. It asks the subclass about the reader and its tokens, reports the
 * reader to the current ScanCallbacks and may start presentCardToReader. A presentation runs on
 * the IO scope under a companion mutex and the shared isPresenting flag. The reader manager then
 * reports a connect response, createAndSendEndToken turns it into an end token, and a token
 * response or failure clears isPresenting. Configuration operations keep one callback field per
 * kind, answered by the matching readerManager callback, so a second request of the same kind
 * replaces the first's listener.
 */
package com.minevio.masdk.ble

import android.content.Context
import com.minevio.masdk.Constants
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.SdkError
import com.minevio.masdk.SdkError.StatusCode
import com.minevio.masdk.ble.callback.MaBleManagerCallbacks
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader.IdType
import com.minevio.masdk.ble.scan.MaBleScanner
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.ble.scan.ResultFilter
import com.minevio.masdk.callbacks.AssignReaderCallbacks
import com.minevio.masdk.callbacks.ExitConfigModeCallbacks
import com.minevio.masdk.callbacks.GetTxPowerCallbacks
import com.minevio.masdk.callbacks.IdentifyReaderCallbacks
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.callbacks.SetTxPowerCallbacks
import com.minevio.masdk.callbacks.UnassignReaderCallbacks
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.ta.callbacks.KeyExchangeCallbacks
import com.minevio.masdk.ta.enums.CommandType
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderThresholdConfig
import com.minevio.masdk.utils.ReaderThresholdConfig.ThresholdLevels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The role decides whether manual-page filtering and automatic presenting apply at all. The
 * context is only handed on to the ReaderManager.
 */
abstract class MaBleManager(
    applicationContext: Context,
    private val role: MobileAccessRole,
) : MaBleManagerCallbacks {

    /**
     * Both members live on the class, not on an instance, so every MaBleManager in the process
     * shares one presenting state and one lock.
     */
    companion object {
        /**
         * It is written from IO coroutines and also read outside the mutex (onReaderFound, and the
         * resets after the lock), so each write must be visible across threads.
         */
        @Volatile
        internal var isPresenting = false
        /**
         * It serialises the check-and-set of isPresenting in presentCardToReader, so two
         * concurrent ACCESS requests cannot both pass the check.
         */
        private val mutex = Mutex()
    }

    internal val TAG = "[TKH].sdk.MBM"
    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings. Dispatchers.IO keeps
     * the suspend token callbacks off the calling thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Current assign reader callbacks.
     */
    internal var assignReaderCallbacks: AssignReaderCallbacks? = null

    /**
     * Current set tx power reader callbacks
     */
    internal var setTxPowerCallbacks: SetTxPowerCallbacks? = null

    /**
     * Current get tx power reader callbacks
     */
    internal var getTxPowerCallbacks: GetTxPowerCallbacks? = null

    /**
     * Current exit config mode reader callbacks
     */
    internal var exitConfigModeCallbacks: ExitConfigModeCallbacks? = null

    /**
     * Current unassign reader callback.
     */
    internal var unassignReaderCallback: UnassignReaderCallbacks? = null

    /**
     * Current identify reader callbacks.
     */
    internal var identifyReaderCallbacks: IdentifyReaderCallbacks? = null

    /**
     * Current exchange keys callbacks.
     */
    internal var keyExchangeCallbacks: KeyExchangeCallbacks? = null

    /**
     * It is replaced by startScan and read by the scanner, the presenting flow and the reader
     * manager callbacks. While it is null, those events are dropped.
     */
    private var scanCallbacks: ScanCallbacks? = null

    fun getScanCallbacks() = scanCallbacks

    fun setScanCallbacks(scanCallbacks: ScanCallbacks?) {
        this.scanCallbacks = scanCallbacks
    }

    /**
     * This anonymous scanner turns raw discoveries into SDK events and decides for each one
     * whether to present, present with NOACCESS, or only report.
     */
    internal val maBleScanner = object : MaBleScanner() {

        override fun onReaderFound(physicalReader: PhysicalReader) {
            scope.launch {
                // The subclass lookup gives the display name. An unknown reader keeps its id as
                // its name.
                val reader = onFindReader(physicalReader.id)
                val scannedReader = physicalReader.copy(
                    name = reader?.name ?: physicalReader.id
                )

                // An unknown reader is dropped only when it reports itself as assigned. Unknown
                // unassigned readers still go on to the filter and the report.
                if (reader == null) {
                    if (physicalReader.assigned) {
                        return@launch
                    }
                }

                // The manual filter runs before the report, so a hidden reader never reaches
                // scanCallbacks and is never auto-presented.
                if (shouldFilterOnManualPage(reader)) {
                    return@launch
                }
                scanCallbacks?.onReaderFound(scannedReader)

                // Without automatic presenting, a found reader is only reported and no token is
                // sent.
                if (!automaticallyPresentCard) {
                    return@launch
                }

                // Background mode checks the background token and foreground mode checks the
                // automatic token. A reader that fails the check goes to the NOACCESS branch
                // instead.
                if (shouldAutomaticallyPresent(physicalReader.id)) {
                    scope.launch {
                        // This is the scanner's own record of the discovered reader, not the
                        // subclass lookup, because canPresent and idType live there.
                        val reader = readerById(physicalReader.id)
                        if (reader != null) {
                            LogUtil.d(TAG, "Found: $reader")
                            val idType = reader.idType
                            // canPresent is set to false after a successful token response, so a
                            // reader is presented automatically once per discovery until the
                            // scanner's list is cleared.
                            if (reader.canPresent
                                && idType == IdType.READERID
                                && !isPresenting
                            ) {
                                presentCardToReader(physicalReader.id)
                            }
                        } else {
                            val error = SdkError(StatusCode.NO_DISCOVERED_READER)
                            LogUtil.e(TAG, error.toString())
                            scanCallbacks?.onScanFailure(error)
                        }
                    }
                } else {
                    // Example: an access app scanning with presentCard true finds a reader without
                    // an automatic token. It sends a NOACCESS request, and presentCardToReader
                    // abandons that request if a valid token exists after all.
                    val reader = readerById(physicalReader.id)
                    if (reader != null) {
                        val idType = reader.idType
                        if (reader.canPresent
                            && idType == IdType.READERID
                            && !isPresenting
                        ) {
                            presentCardToReader(physicalReader.id, CommandType.NOACCESS)
                        }
                    }
                }
            }
        }

        // A lost reader is passed straight through, with no lookup or filtering.
        override fun onReaderLost(physicalReader: PhysicalReader) {
            scanCallbacks?.onReaderLost(physicalReader)
        }

        override fun onScanFailed(sdkError: SdkError) {
            scanCallbacks?.onScanFailure(sdkError)
        }
    }

    /**
     * It is set from ScanOptions.presentCard in startScan or by its setter. It also switches off
     * the manual filter and is forwarded into end tokens.
     */
    private var automaticallyPresentCard: Boolean = false

    /**
     * It chooses between the background and automatic token checks and is forwarded into end
     * tokens. Unlike the other setters, changing it leaves discovered readers in place.
     */
    private var inBackgroundMode: Boolean = false

    /**
     * It returns true to hide a reader. Example: in an access app with presentCard false, a known
     * reader with only a scan-and-go token is hidden. A reader with no manual token is shown only
     * if a NA token exists. Non-access roles and automatic mode never hide anything.
     */
    internal suspend fun shouldFilterOnManualPage(reader: Reader?): Boolean {
        if (!MobileAccessRole.isAccessApp(role)) return false
        if (automaticallyPresentCard) return false
        if (reader == null) return true
        if (onHasManualToken(reader.id)) return false
        if (onHasOnlyScanAndGoToken(reader.id)) return true
        return onGetNaToken(reader.id) == null
    }

    /**
     * Non-access roles never present automatically. Otherwise the answer depends only on which
     * token type the subclass reports for the current mode.
     */
    internal suspend fun shouldAutomaticallyPresent(readerId: String): Boolean {
        if (!MobileAccessRole.isAccessApp(role)) {
            return false
        }
        LogUtil.d(TAG, "ShouldAutomaticallyPresent check. InBackgroundMode: ($inBackgroundMode)")
        return if (inBackgroundMode) {
            onHasBackgroundToken(readerId)
        } else {
            onHasAutomaticToken(readerId)
        }
    }

    /**
     * The reader filter is appended to the list passed in, so a caller who reuses one list gains
     * one more entry on each call. With enableReaders false, only the caller's filters are used.
     */
    fun startScan(
        options: ScanOptions,
        callbacks: ScanCallbacks,
        enableReaders: Boolean = true,
        resultFilters: MutableList<ResultFilter> = mutableListOf(),
    ) {
        if (enableReaders) {
            resultFilters.add(
                ResultFilter(
                    listOf(
                        Constants.TKH_UUID_SERVICE,
                        Constants.TKH_16BEACON_UUID_SERVICE,
                    ),
                    maBleScanner::addDevice
                )
            )
        }

        // Callbacks and the present flag are stored before the scan starts, so the catch below and
        // the first results already use them.
        scanCallbacks = callbacks
        automaticallyPresentCard = options.presentCard
        try {
            // Clearing first makes readers from an earlier scan be found again, with fresh
            // canPresent state.
            maBleScanner.clearDiscoveredReaders()
            maBleScanner.startScan(options, resultFilters)
        } catch (exp: Exception) {
            scanCallbacks?.onScanFailure(
                SdkError(
                    SdkError.StatusCode.SCAN_FAILURE,
                    exp.toString(),
                )
            )
        }
    }

    fun stopScan() {
        maBleScanner.stopScan()
    }

    fun isScanActive() = maBleScanner.getScanActive()

    /**
     * ACCESS presents the user's valid token. NOACCESS sends the NA token only when no valid token
     * exists. Every early exit that follows a successful lock step resets isPresenting, because
     * nothing else would clear it.
     */
    fun presentCardToReader(readerId: String, commandType: CommandType = CommandType.ACCESS) {
        val isNoAccess = commandType == CommandType.NOACCESS
        scope.launch {
            // Only the presenting state check and update are guarded by the lock
            val token = mutex.withLock {
                // A NOACCESS request skips this check and can run while another presentation is
                // active.
                if (isPresenting && !isNoAccess) {
                    scanCallbacks?.onPresentCardFinished(
                        readerId,
                        SdkError(SdkError.StatusCode.ALREADY_PRESENTING)
                    )
                    return@launch
                }

                val token = onGetValidToken(readerId)
                // A NOACCESS request for a reader the user has a valid token for is dropped
                // silently, before isPresenting is set.
                if (isNoAccess && token != null) {
                    return@launch
                }

                scanCallbacks?.onPresentCardStarting(readerId, isNoAccess)
                isPresenting = true
                // The valid token leaves the lock as its result. The lookups and sends below run
                // unlocked, with isPresenting already true.
                token
            }

            // The reader must still be in the scanner's list. It may have been lost or cleared
            // since discovery.
            val reader = maBleScanner.readerById(readerId)
            if (reader == null) {
                isPresenting = false
                scanCallbacks?.onPresentCardFinished(
                    readerId,
                    SdkError(SdkError.StatusCode.NO_DISCOVERED_READER),
                    ScanCallbacks.Params(isNoAccess)
                )
                return@launch
            }
            val tokenToSend = if (isNoAccess) {
                onGetNaToken(readerId)
            } else {
                token
            }
            // Only readers identified by reader id can take a token. Other id types are reported
            // as unassigned.
            if (reader.idType != IdType.READERID) {
                isPresenting = false
                scanCallbacks?.onPresentCardFinished(
                    readerId,
                    SdkError(SdkError.StatusCode.UNASSIGNED_READER),
                    ScanCallbacks.Params(isNoAccess)
                )
                return@launch
            }

            if (tokenToSend != null) {
                // The sync time check applies to whichever token will be sent, valid or NA.
                if (!onSyncTimeValid(tokenToSend)) {
                    LogUtil.w(TAG, "Max sync time exceeded")
                    isPresenting = false
                    scanCallbacks?.onPresentCardFinished(
                        readerId,
                        SdkError(SdkError.StatusCode.MAX_SYNC_TIME_EXCEEDED),
                        ScanCallbacks.Params(isNoAccess)
                    )
                    return@launch
                }

                LogUtil.d(
                    TAG,
                    "Send token to ${reader.id} $readerId isNoAccess $isNoAccess command $commandType"
                )
                // Only the reader and the NA flag go to the manager. The token itself is built
                // later in createAndSendEndToken, after the reader's connect response.
                readerManager.sendToken(reader, isNoAccess)
            } else {
                // An ACCESS request without a valid token falls back to the NA token when one
                // exists. Only when neither exists does it end with NO_TOKEN.
                if (!isNoAccess && onGetNaToken(readerId) != null) {
                    readerManager.sendToken(reader, true)
                } else {
                    isPresenting = false
                    scanCallbacks?.onPresentCardFinished(
                        readerId,
                        SdkError(SdkError.StatusCode.NO_TOKEN),
                        ScanCallbacks.Params(isNoAccess)
                    )
                }
            }
        }
    }

    /**
     * It is called from the manager's connect responses with the reader's response data. The
     * current automatic and background flags are passed so the subclass can build the token for
     * this mode.
     */
    internal fun createAndSendEndToken(
        readerId: String,
        readerData: ByteArray,
        commandType: CommandType,
    ) {
        scope.launch {
            val token = onCreateEndToken(
                readerId, readerData, commandType, automaticallyPresentCard, inBackgroundMode
            )
            // A failed token build has to clear isPresenting here, since no token response will
            // follow.
            if (token == null) {
                LogUtil.e(TAG, "Creating end token failed for $readerId")
                isPresenting = false
                scanCallbacks?.onPresentCardFinished(
                    readerId,
                    SdkError(SdkError.StatusCode.CREATE_TOKEN_FAILURE),
                    ScanCallbacks.Params(commandType == CommandType.NOACCESS)
                )
            } else {
                readerManager.sendEndToken(token, commandType)
            }
        }
    }

    /**
     * The callbacks are stored only when the reader is known. On a miss, only the given callbacks
     * receive the error.
     */
    fun exchangeKeys(
        readerId: String,
        organisationKey: String,
        basedId: String,
        callbacks: KeyExchangeCallbacks,
    ) {
        LogUtil.i(TAG, "exchangePublicKey getPublicKey $readerId")
        val reader = maBleScanner.readerById(readerId)
        if (reader != null) {
            keyExchangeCallbacks = callbacks
            readerManager.exchangeKeys(reader, organisationKey, basedId)
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_FOUND,
                "Exchange keys error. Reader $readerId not found."
            )
            LogUtil.e(TAG, error.toString())
            callbacks.onError(error)
        }
    }

    fun sendIdentifyReader(
        physicalReader: PhysicalReader,
        callbacks: IdentifyReaderCallbacks,
    ) {
        LogUtil.d(TAG, "sendIdentifyReader for ${physicalReader.name} ${physicalReader.id}")
        // Unlike exchangeKeys, the callbacks are stored before the lookup, so they stay current
        // even when the reader is missing.
        identifyReaderCallbacks = callbacks
        val reader = maBleScanner.readerById(physicalReader.id)
        if (reader != null) {
            readerManager.sendIdentityReader(reader)
        } else {
            val error = SdkError(
                SdkError.StatusCode.NO_READER,
                "Send identify reader error. Reader ${physicalReader.id} not found."
            )
            LogUtil.e(TAG, error.toString())
            callbacks.onError(error)
        }
    }

    /**
     * A connection must already exist. The connection check comes before the reader lookup, and
     * callbacks are stored only when both pass.
     */
    fun assign(readerId: String, assignReaderCallbacks: AssignReaderCallbacks) {
        if (readerManager.isConnected()) {
            val reader = maBleScanner.readerById(readerId)

            if (reader != null) {
                this.assignReaderCallbacks = assignReaderCallbacks
                readerManager.assign(reader)
            } else {
                val error = SdkError(
                    SdkError.StatusCode.NO_READER,
                    "Assign error. Reader $readerId not found."
                )
                LogUtil.e(TAG, error.toString())
                assignReaderCallbacks.onError(error)
            }
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_CONNECTED,
                "Assign error. No connection to Reader $readerId"
            )
            LogUtil.e(TAG, error.toString())
            assignReaderCallbacks.onError(error)
        }
    }

    fun unassign(readerId: String, unassignReaderCallback: UnassignReaderCallbacks) {
        // Stored before the lookup, so onUnassigned or onFailure(UNASSIGN) reaches this listener.
        this.unassignReaderCallback = unassignReaderCallback
        val reader = maBleScanner.readerById(readerId)
        if (reader != null) {
            readerManager.unassign(reader)
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_FOUND,
                "Unassign error. Reader [$readerId] not found by scanner"
            )
            LogUtil.e(TAG, error.toString())
            unassignReaderCallback.onError(error)
        }
    }

    fun setTxPower(
        readerId: String,
        txPower: TxPower,
        useToken: Boolean,
        setTxPowerCallbacks: SetTxPowerCallbacks,
    ) {
        // Stored before the lookup. Both SET_TX_POWER failures and failures in its config-mode
        // step report here.
        this.setTxPowerCallbacks = setTxPowerCallbacks
        val reader = maBleScanner.readerById(readerId)
        if (reader != null) {
            readerManager.setTxPower(reader, txPower, useToken)
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_FOUND, "setTxPower error. Reader [$readerId] not found by scanner"
            )
            LogUtil.e(TAG, error.toString())
            setTxPowerCallbacks.onError(error)
        }
    }

    fun getTxPower(readerId: String, getTxPowerCallbacks: GetTxPowerCallbacks) {
        // Stored before the lookup. onTxPowerGet delivers the reader's power to it.
        this.getTxPowerCallbacks = getTxPowerCallbacks
        val reader = maBleScanner.readerById(readerId)
        if (reader != null) {
            readerManager.getTxPower(reader)
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_FOUND, "getTxPower error. Reader [$readerId] not found by scanner"
            )
            LogUtil.e(TAG, error.toString())
            getTxPowerCallbacks.onError(error)
        }
    }

    fun exitConfigMode(readerId: String, exitConfigModeCallbacks: ExitConfigModeCallbacks) {
        // Stored before the lookup and answered by onExitConfigMode.
        this.exitConfigModeCallbacks = exitConfigModeCallbacks
        val reader = maBleScanner.readerById(readerId)
        if (reader != null) {
            readerManager.exitConfigMode(reader)
        } else {
            val error = SdkError(
                SdkError.StatusCode.READER_NOT_FOUND, "Exit config mode error. Reader [$readerId] not found by scanner"
            )
            LogUtil.e(TAG, error.toString())
            exitConfigModeCallbacks.onError(error)
        }
    }

    fun getThresholdLevel(): ThresholdLevels = maBleScanner.thresholdLevel

    /**
     * Readers are cleared so they are found again and judged against the new threshold.
     */
    fun setThresholdLevel(value: ThresholdLevels) {
        maBleScanner.thresholdLevel = value
        maBleScanner.clearDiscoveredReaders()
    }

    fun getThresholdConfig() = maBleScanner.thresholdConfig

    fun setThresholdConfig(value: List<ReaderThresholdConfig>) {
        maBleScanner.thresholdConfig = value
        maBleScanner.clearDiscoveredReaders()
    }

    fun getAutomaticallyPresentCard() = automaticallyPresentCard

    /**
     * Clearing lets readers already found be reevaluated for automatic presenting.
     */
    fun setAutomaticallyPresentCard(value: Boolean) {
        this.automaticallyPresentCard = value
        maBleScanner.clearDiscoveredReaders()
    }

    fun getInBackgroundMode() = inBackgroundMode

    fun setInBackgroundMode(inBackgroundMode: Boolean) {
        this.inBackgroundMode = inBackgroundMode
    }

    /**
     * These are callbacks from the connection layer. Connect responses lead to end tokens, and
     * completions or failures go to the stored per-operation callbacks.
     */
    private val readerManager = object : ReaderManager(applicationContext) {

        override fun onInitResponseReceived(readerId: String) {
            LogUtil.d(TAG, "ReaderManagerCallback: onInitResponseReceived")
        }

        // Unassign and tx power setting each need an end token, sent with UNASSIGN or CONFIG.
        override fun onConnectResponseReceivedReadyToUnAssign(
            readerId: String,
            readerData: ByteArray,
        ) {
            LogUtil.d(TAG, "ReaderManagerCallback: onConnectResponseReceivedReadyToUnAssign")
            createAndSendEndToken(readerId, readerData, CommandType.UNASSIGN)
        }

        override fun onConnectResponseReceivedReadyToSetTxPower(
            readerId: String,
            readerData: ByteArray,
        ) {
            LogUtil.d(TAG, "ReaderManagerCallback: onConnectResponseReceivedReadyToSetTxPower")
            createAndSendEndToken(readerId, readerData, CommandType.CONFIG)
        }

        override fun onConnectResponseReceived(
            readerId: String,
            readerData: ByteArray,
            isNaToken: Boolean,
        ) {
            LogUtil.d(TAG, "ReaderManagerCallback: onConnectResponseReceived isNaToken $isNaToken")
            // The NA flag from the manager picks the command type of the end token.
            val type = if (isNaToken) {
                CommandType.NOACCESS
            } else {
                CommandType.ACCESS
            }
            createAndSendEndToken(readerId, readerData, type)
        }

        // This ends a presentation. Status 0 means success and marks the reader as not
        // presentable, which stops repeated automatic presenting. Any other status becomes a
        // communication error.
        override fun onTokenResponseReceived(readerId: String, status: Int, isNoAccess: Boolean) {
            LogUtil.d(TAG, "ReaderManagerCallback: onTokenResponseReceived")
            isPresenting = false
            val error = createRCamSdkError(status)
            if (error == null) {
                val reader = maBleScanner.readerById(readerId)
                reader?.canPresent = false
            }
            scanCallbacks?.onPresentCardFinished(
                readerId,
                error,
                ScanCallbacks.Params(isNoAccess)
            )
        }

        override fun onKeyExchanged(publicKey: String) {
            LogUtil.d(TAG, "ReaderManagerCallback: onKeyExchanged")
            keyExchangeCallbacks?.onSuccess(publicKey)
        }

        override fun onAssigned() {
            LogUtil.d(TAG, "ReaderManagerCallback: onAssigned")
            assignReaderCallbacks?.onSuccess()
        }

        override fun onUnassigned() {
            LogUtil.d(TAG, "ReaderManagerCallback: onUnassigned")
            unassignReaderCallback?.onSuccess()
        }

        override fun onIdentifyReaderReceived(readerId: String, status: Int) {
            LogUtil.d(TAG, "ReaderManagerCallback: onIdentifyReaderReceived")
            // The status is not checked here. Any identify response counts as success.
            identifyReaderCallbacks?.onSuccess()
        }

        override fun onFailure(readerId: String?, sdkError: SdkError, readerFunction: ReaderFunction) {
            LogUtil.d(TAG, "onFailure $readerId, $sdkError, $readerFunction")
            // Every failure clears the shared presenting flag, whichever operation failed.
            isPresenting = false
            when (readerFunction) {
                ReaderFunction.UNASSIGN -> {
                    LogUtil.e(TAG, "Failure on UNASSIGN: $sdkError")
                    unassignReaderCallback?.onError(sdkError)
                }
                ReaderFunction.EXCHANGE_PK -> {
                    LogUtil.e(TAG, "Failure on SEND_EXCHANGE_PUBLICKEY: $sdkError")
                    keyExchangeCallbacks?.onError(sdkError)
                }
                ReaderFunction.ASSIGN -> {
                    LogUtil.e(TAG, "Failure on ASSIGN: $sdkError")
                    assignReaderCallbacks?.onError(sdkError)
                }
                ReaderFunction.IDENTIFY_READER -> {
                    LogUtil.e(TAG, "Failure on IDENTIFY_READER: $sdkError")
                    identifyReaderCallbacks?.onError(sdkError)
                }
                ReaderFunction.SEND_TOKEN -> {
                    LogUtil.e(TAG, "Failure on SEND_TOKEN: $sdkError")
                    // A SEND_TOKEN failure is reported without Params, unlike the other present
                    // results.
                    scanCallbacks?.onPresentCardFinished(readerId, sdkError)
                }
                ReaderFunction.SET_TX_POWER -> {
                    LogUtil.e(TAG, "Failure on SetTxPower: $sdkError")
                    setTxPowerCallbacks?.onError(sdkError)
                }
                ReaderFunction.GET_TX_POWER -> {
                    LogUtil.e(TAG, "Failure on GetTxPower: $sdkError")
                    getTxPowerCallbacks?.onError(sdkError)
                }
                ReaderFunction.SET_TX_POWER_ASSIGN_STEP -> {
                    LogUtil.e(TAG, "Failure on set config mode for SetTxPower: $sdkError")
                    setTxPowerCallbacks?.onError(sdkError)
                }
                // NONE, INIT and any unlisted function are only logged, with no callback.
                ReaderFunction.NONE -> {
                    LogUtil.e(TAG, "Failure on NONE: $sdkError")
                }
                ReaderFunction.INIT -> {
                    LogUtil.e(TAG, "Failure on INIT: $sdkError")
                }
                else -> {
                    LogUtil.e(TAG, "Unhandled reader function: $readerFunction error: $sdkError")
                }
            }
        }

        override fun onExitConfigMode() {
            LogUtil.d(TAG, "onExitConfigMode success")
            exitConfigModeCallbacks?.onSuccess()
        }

        override fun onTxPowerGet(power: TxPower) {
            LogUtil.d(TAG, "onTxPowerGet: $power")
            getTxPowerCallbacks?.onSuccess(power)
        }

        override fun onTxPowerSet() {
            LogUtil.d(TAG, "onTxPowerSet success")
            setTxPowerCallbacks?.onSuccess()
        }

    }

    /**
     * Zero means success and gives null. Example: 245 becomes READER_COMMUNICATION_FAILURE with
     * "245 - Busy executing command". An unlisted value such as 249 gives "249 - Unknown error".
     */
    internal fun createRCamSdkError(value: Int): SdkError? {
        if (value == 0) {
            return null
        }
        val errorDescription = when (value) {
            240 -> "Wrong parameter(s) for this command"
            241 -> "Unknown RcamID, is not implemented in this device"
            242 -> "Unknown Cardscript command, is not implemented in this device"
            243 -> "Cardinterface command execution failed, no valid response"
            244 -> "Timeout while executing cardinterface command / no response of RFID card"
            245 -> "Busy executing command"
            246 -> "Wait time extention received (not implemented)"
            247 -> "Known RcamID, but command has no implementation (anymore)"
            248 -> "Command execution is not allowed if command is received from current channel (BLE / UART)"
            250 -> "Command execution is not allowed"
            251 -> "Reader is rebooted and haven't received a release boot status command."
            252 -> "Response of RFID card has a CRC error. (Transmission of the command may have succeeded)."
            else -> "Unknown error"
        }
        return SdkError(
            StatusCode.READER_COMMUNICATION_FAILURE,
            "$value - $errorDescription"
        )
    }
}
