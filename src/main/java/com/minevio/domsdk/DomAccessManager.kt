/*
 * Tracks DOM locks seen in scan advertisements and opens them with tokens from a
 * MobileAccessManager. processDevice turns each result's serial number into a lock id and records
 * the lock in DomLocks. When the lock may be presented, it either reports it as found or, with
 * automatic presenting, calls present. present runs on an IO coroutine: it claims the single
 * isPresenting flag, fetches an access or toggle token and the reader's public key, then hands off
 * to open. open connects through a DomManager subclass and opens the lock with the token. Each
 * outcome after a connection attempt clears the flag, sends an access event through mam and
 * reports onPresentCardFinished.
 */
package com.minevio.domsdk

import android.content.Context
import android.content.pm.PackageInfo
import com.minevio.domsdk.domain.DomLocks
import com.minevio.domsdk.profile.DomManager
import com.minevio.domsdk.profile.domprotocol.Common
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.domain.Token
import com.minevio.masdk.utils.AppInfo
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderThresholdConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * The front end for DOM locks. The app's scan hands it the DOM advertisements; it keeps the locks in
 * DomLocks, reports them to the scan callbacks like the readers, and opens a lock with the token
 * stored for it through DomManager. The access events go to Atlas through MobileAccessManager.
 */
class DomAccessManager(
    private val context: Context,
    role: MobileAccessRole,
    appVersion: String,
    packageInfo: PackageInfo,
    mobileAccessManager: MobileAccessManager?
) {
    /**
     * Reports what happens to a token on its way to a lock.
     */
    interface SendEvent {
        fun sendEvent(readerId: String?, tokenId: String?, opCode: MobileOpCode)
    }

    /**
     * A given manager is used as it is; role and appVersion matter only when a new one is built
     * here.
     */
    val mam: MobileAccessManager = mobileAccessManager ?: MobileAccessManager(context, role, appVersion)

    /**
     * thresholdConfig and thresholdLevel live on the DomLocks companion, not on this instance, so
     * the setters below affect every DomAccessManager.
     */
    private val domLocks = DomLocks()
    /**
     * SupervisorJob keeps one failing present coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Stays null until setDomScanCallback is called; every report uses ?., so reports before then
     * are dropped.
     */
    private var scanCallbacks: ScanCallbacks? = null
    private var automaticallyPresentCard = false

    /**
     * One lock at a time; set when a token is taken for a lock, cleared when the lock answers.
     */
    @Volatile
    private var isPresenting = false

    /**
     * Sets appInfo on mam even when the manager was passed in.
     */
    init {
        mam.appInfo = AppInfo(packageInfo)
    }

    fun setThresholdConfig(thresholdConfig: List<ReaderThresholdConfig>) {
        DomLocks.thresholdConfig = thresholdConfig
    }

    fun setThresholdLevel(thresholdLevel: ReaderThresholdConfig.ThresholdLevels) {
        DomLocks.thresholdLevel = thresholdLevel
    }

    /**
     * processDevice reads this each time, so a change affects the next lock that becomes
     * presentable.
     */
    fun setAutomaticallyPresentCard(automaticallyPresentCard: Boolean) {
        this.automaticallyPresentCard = automaticallyPresentCard
    }

    fun setDomScanCallback(scanCallbacks: ScanCallbacks) {
        this.scanCallbacks = scanCallbacks
    }

    /**
     * A lock above the threshold is reported once, or opened when presenting is automatic; it is
     * armed again only after its signal has dropped below the threshold less the hysteresis.
     */
    fun processDevice(result: ScanResult) {
        // Results with no scan record, or whose advert yields no DOM serial number, are ignored.
        val scanRecord = result.scanRecord ?: return
        val serialNumber = DomManager.getSerialNumberFromAdv(scanRecord.bytes) ?: return
        // This id keys the lock in DomLocks and is the reader id used for mam's tokens and
        // readers.
        val id = Common.extractId(Common.extractBytes(serialNumber, 1, 4))
        // addLock runs for every advert, so the lock's signal and device stay current even when
        // nothing is reported.
        val lock = domLocks.addLock(result.rssi, result.device.address, result.device, id, scanRecord)
        if (!lock.canPresentMobile()) return
        // Cleared before reporting or presenting, so later adverts of the same lock do nothing
        // until DomLocks re-arms it.
        lock.canPresent = false
        if (automaticallyPresentCard) {
            present(lock, officeMode = false)
        } else {
            scanCallbacks?.onReaderFound(lock.toPhysicalReader())
        }
    }

    /**
     * Sends the lock's toggle token, which switches its office mode on or off.
     */
    fun sendOfficeModeToken(readerId: String) {
        // An unknown id is reported as LOCK_NOT_FOUND right away, without starting a coroutine.
        val lock = domLocks.getLock(readerId)
        if (lock == null) {
            scanCallbacks?.onPresentCardFinished(readerId, SdkError(SdkError.StatusCode.LOCK_NOT_FOUND))
            return
        }
        present(lock, officeMode = true)
    }

    private fun present(lock: DomLocks.DomLock, officeMode: Boolean) {
        // Returns at once; the results reach scanCallbacks from an IO thread.
        scope.launch {
            // A second present while one is running is refused, and the flag is left for the
            // running one to clear.
            if (isPresenting) {
                scanCallbacks?.onPresentCardFinished(lock.id, SdkError(SdkError.StatusCode.ALREADY_PRESENTING))
                return@launch
            }
            isPresenting = true
            val token = if (officeMode) mam.getValidToggleToken(lock.id) else mam.getValidAccessToken(lock.id)
            val lockKey = mam.getReader(lock.id)?.publicKey
            // If the token, the lock key or the BLE device is missing, the flag is released and
            // onNoAccess is reported, with the toggle token's id only in office mode;
            // onPresentCardFinished is not called on this path.
            if (token == null || lockKey == null || lock.device == null) {
                isPresenting = false
                val status = if (officeMode) SdkError.StatusCode.OFFICE_MODE_NA else SdkError.StatusCode.TOKEN_NOT_EXISTS
                scanCallbacks?.onNoAccess(lock.name, SdkError(status), lock.id, if (officeMode) token?.id else null)
                return@launch
            }
            scanCallbacks?.onPresentCardStarting(lock.id, false, lock.name)
            open(lock, token, lockKey, officeMode)
        }
    }

    private fun open(lock: DomLocks.DomLock, token: Token, lockKey: String, officeMode: Boolean) {
        // One params object per attempt, filled in as the lock answers and passed to
        // onPresentCardFinished; lastOfficeModeStateEnabled records the lock's state at the start.
        val params = ScanCallbacks.Params(
            omTokenId = if (officeMode) token.id else null,
            lastOfficeModeStateEnabled = lock.isOfficeModeEnabled
        )
        // Used by openLockViaToken and on connection failure; a null readerId falls back to this
        // lock's id, and no response text is sent.
        val sendEvent = object : SendEvent {
            override fun sendEvent(readerId: String?, tokenId: String?, opCode: MobileOpCode) {
                mam.sendAccessEvent(readerId ?: lock.id, tokenId, null, opCode)
            }
        }
        val domManager = object : DomManager(context) {
            override fun onResponse(response: String) {
                LogUtil.d(TAG, "Lock ${lock.id} response $response")
            }

            override fun onAccessGranted(response: String, result: AccessGrantedResult) {
                // Only PERSISTENT_MODE_SET and PERSISTENT_MODE_RESET change the result; any other
                // grant keeps the value already there.
                params.officeModeResult = when (result) {
                    AccessGrantedResult.PERSISTENT_MODE_SET -> ScanCallbacks.OfficeModeResult.ENABLED
                    AccessGrantedResult.PERSISTENT_MODE_RESET -> ScanCallbacks.OfficeModeResult.DISABLED
                    else -> params.officeModeResult
                }
                finish(this, MobileOpCode.ACCESS_GRANTED, response, null)
            }

            // A denial reaches the callbacks twice: first through onNoAccess, then through
            // onPresentCardFinished in finish with the same error.
            override fun onAccessDenied(response: String, reason: String, isBatteryLow: Boolean) {
                params.isBatteryLow = isBatteryLow
                if (officeMode) params.officeModeResult = ScanCallbacks.OfficeModeResult.FAILED
                val error = SdkError(SdkError.StatusCode.ACCESS_DENIED, reason)
                scanCallbacks?.onNoAccess(lock.name, error, lock.id, params.omTokenId)
                finish(this, MobileOpCode.ACCESS_DENIED, response, error)
            }

            // Every error is sent to the backend as NO_RESPONSE_FROM_LOCK, whatever its status.
            override fun onError(error: SdkError, readerId: String?, tokenId: String?, response: String) {
                finish(this, MobileOpCode.NO_RESPONSE_FROM_LOCK, response, error)
            }

            // The flag is cleared first, so a new present can start. Then the event carries the
            // lock's raw response, the callbacks are told, and a disconnect is queued last.
            private fun finish(manager: DomManager, opCode: MobileOpCode, response: String, error: SdkError?) {
                isPresenting = false
                mam.sendAccessEvent(lock.id, token.id, response, opCode)
                scanCallbacks?.onPresentCardFinished(lock.id, error, params)
                manager.disconnect().enqueue()
            }
        }
        val keyPair = mam.getMobileKeyPair()
        // !! requires the lock to hold the scan record that addLock stored.
        domManager.lockInit(lock.scanRecord!!.bytes!!, false)
        // The token payload and the lock key are strings converted to bytes; the mobile keys are
        // already bytes.
        domManager.setLockData(
            Common.strToBytes(token.payload), Common.strToBytes(lockKey),
            keyPair.pubkey, keyPair.prvkey, token.id, lock.id
        )
        // Tries the connection up to three more times, 100 ms apart, as a direct connection; the
        // lock is opened only after the connection succeeds.
        domManager.connect(lock.device!!)
            .retry(3, 100)
            .useAutoConnect(false)
            .done { domManager.openLockViaToken(sendEvent) }
            .fail { _, status ->
                isPresenting = false
                // A connection failure reaches mam through the same sendEvent, as
                // BLE_CONNECTION_REFUSED.
                sendEvent.sendEvent(lock.id, token.id, MobileOpCode.BLE_CONNECTION_REFUSED)
                scanCallbacks?.onPresentCardFinished(lock.id, SdkError(SdkError.StatusCode.OPENING_FAILED, "Connection failed: $status"), params)
            }
            .enqueue()
    }

    companion object {
        /**
         * Tag for the LogUtil line that logs each lock response.
         */
        private const val TAG = "[TKH].sdk.DomAccess"
    }
}
