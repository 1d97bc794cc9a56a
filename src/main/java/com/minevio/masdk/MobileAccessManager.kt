/*
 * Exposes one facade over the SDK. Registration, organisation and reader data, token checks,
 * events and tenant or group administration go to taManager or domHelper. Scanning, card
 * presentation, thresholds, key exchange and reader configuration go to maBleManager, which is
 * handed this instance. Most calls return at once and report through callbacks, often after an
 * organisation lookup followed by a coroutine on the IO scope. Construction order matters: the log
 * directory and app name are set and an organisation fetch starts before maBleManager is built.
 */
package com.minevio.masdk

import android.content.Context
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.ble.scan.ResultFilter
import com.minevio.masdk.bouncer.GetCurrentTenantQuery
import com.minevio.masdk.bouncer.GetMobileTenantsQuery
import com.minevio.masdk.bouncer.GetTenantsQuery
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.callbacks.AssignReaderCallbacks
import com.minevio.masdk.callbacks.ExitConfigModeCallbacks
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.callbacks.GetReadersCallbacks
import com.minevio.masdk.callbacks.GetTxPowerCallbacks
import com.minevio.masdk.callbacks.IdentifyReaderCallbacks
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.callbacks.RemoveOrganisationCallbacks
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.callbacks.SetTxPowerCallbacks
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.callbacks.TokenValidationCallback
import com.minevio.masdk.callbacks.TrashReaderCallbacks
import com.minevio.masdk.callbacks.UnassignReaderCallbacks
import com.minevio.masdk.dom.DomHelper
import com.minevio.masdk.domain.DOMEvent
import com.minevio.masdk.domain.Event
import com.minevio.masdk.domain.EventType
import com.minevio.masdk.domain.MobileResponse
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.ReaderEvent
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.domain.Token
import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.TAManager
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.enums.AssignType
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.utils.AppInfo
import com.minevio.masdk.utils.AtlasAPI
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.KeyPairManager
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.Metadata
import com.minevio.masdk.utils.ReaderThresholdConfig
import com.minevio.masdk.utils.Xsalsa
import com.minevio.masdk.utils.grafana.LokiLogger
import java.security.Security
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.bouncycastle.jce.provider.BouncyCastleProvider

/**
 * Public entry point that delegates to TAManager, MobileAccessManagerBleManager, DomHelper and LokiLogger.
 * Constructing it replaces the process-wide "BC" security provider and overwrites the static
 * AppInfo name.
 */
class MobileAccessManager(
    val applicationContext: Context,
    role: MobileAccessRole = MobileAccessRole.ACCESS,
    appVersion: String = "unknown"
) {
    /**
     * A single AtlasAPI instance is passed to both taManager and domHelper, so both use the same
     * API object.
     */
    internal val atlasAPI = AtlasAPI()
    /**
     * Property initializers run before the init block, so taManager already exists when init calls
     * updateLogUtilData.
     */
    internal val taManager = TAManager(applicationContext, role, atlasAPI)
    private val domHelper = DomHelper(applicationContext, atlasAPI)
    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel the scope or the
     * other work launched on it. Code in these coroutines, including the callbacks they invoke,
     * runs on IO dispatcher threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds the Firebase App Check handlers exposed below and the batch that sendGrafanaLogs
     * sends.
     */
    private val lokiLogger: LokiLogger = LokiLogger(role)

    /**
     * The setter mirrors every assignment into LogUtil.appInfo, so assigning null also clears it
     * there.
     */
    var appInfo: AppInfo? = null
        set(value) {
            field = value
            LogUtil.appInfo = value
        }

    var currentTenantId: String? = null

    companion object {
        const val TAG = "[ACME].sdk.MAM"
        const val version = "3.0.6"
        const val description = "Acme Mobile Access SDK"
        /**
         * Both bounds are inclusive in assignReader and unassignReader: ids of 10 to 13 characters
         * pass, while ids of 9 or 14 characters fail with INVALID_READER_ID_LENGTH.
         */
        const val READER_ID_MIN_LENGTH = 10
        const val READER_ID_MAX_LENGTH = 13
    }

    /**
     * Assigned last in init rather than at its declaration, because it needs this instance and the
     * role.
     */
    internal val maBleManager: MobileAccessManagerBleManager

    init {
        // Set first, so the log calls that follow can already write under the app's files
        // directory.
        LogUtil.logDir = applicationContext.filesDir
        // With the default appVersion this builds "<appName> [ver:unknown] [sdkVer: 3.0.6]
        // Android". It is a static value, so the last constructed manager's values win.
        AppInfo.APPNAME_AND_VER = role.appName + " [ver:" + appVersion + "] [sdkVer: " + version + "] Android"
        LogUtil.d(TAG, "APP Version  ${AppInfo.APPNAME_AND_VER}")
        // Security.addProvider returns -1 and changes nothing when a provider with the same name
        // is already installed. The old "BC" provider is therefore removed first, so that the new
        // BouncyCastleProvider instance is the one that gets registered.
        if (Security.getProvider("BC") != null) {
            Security.removeProvider("BC")
        }
        LogUtil.d(TAG, "KeyPairManager init")
        Security.addProvider(BouncyCastleProvider())
        // Only starts an asynchronous fetch, which may finish after the constructor has returned.
        updateLogUtilData()
        // Built after every other property, so the fields it may read from this instance during
        // construction are already set.
        maBleManager = MobileAccessManagerBleManager(role, this, applicationContext)
    }

    fun registerMobile(invitePayload: String, registerCallbacks: RegisterCallbacks) {
        LogUtil.d(TAG, "registerMobile start", eventId = EventID.REGISTRATION_START)
        // The caller's callbacks are wrapped in a class that also receives this manager, and that
        // class reports to the caller in turn.
        taManager.registerMobile(invitePayload, MobileAccessManagerRegisterCallbacks(registerCallbacks, this))
    }

    fun synchronize(synchronizeCallbacks: SynchronizeCallbacks) {
        taManager.synchronize(synchronizeCallbacks)
    }

    /**
     * forceTrashCheck is passed through unchanged and defaults to false.
     */
    fun getOrganisations(getOrganisationsCallbacks: GetOrganisationsCallbacks, forceTrashCheck: Boolean = false) {
        taManager.getOrganisations(getOrganisationsCallbacks, forceTrashCheck)
    }

    fun getOrganisationsLd(): LiveData<List<Organisation>> {
        return taManager.getOrganisationsLd()
    }

    fun removeOrganisation(
        organisation: Organisation,
        removeOrganisationCallbacks: RemoveOrganisationCallbacks
    ) {
        taManager.removeOrganisation(organisation, removeOrganisationCallbacks)
    }

    fun startScan(
        options: ScanOptions,
        scanCallbacks: ScanCallbacks,
        enableReaders: Boolean = true,
        resultFilters: List<ResultFilter> = ArrayList()
    ) {
        LogUtil.d(TAG, "startScan")
        // toMutableList hands maBleManager a new list rather than the caller's list. The scan
        // callbacks are wrapped by LogUtil before use.
        maBleManager.startScan(options, LogUtil.wrapCallback(scanCallbacks), enableReaders, resultFilters.toMutableList())
    }

    fun stopScan() {
        maBleManager.stopScan()
    }

    fun isScanActive(): Boolean {
        return maBleManager.isScanActive()
    }

    fun presentCardToReader(readerId: String) {
        // The reader is addressed only by its id string; no length check is made here, unlike in
        // assignReader.
        maBleManager.presentCardToReader(readerId)
    }

    fun setThresholdLevel(thresholdLevel: ReaderThresholdConfig.ThresholdLevels ) {
        LogUtil.d(TAG, "Setting new ThresholdLevel to $thresholdLevel")
        // Only logs and forwards; the level is stored by maBleManager and returned by
        // getThresholdLevel.
        maBleManager.setThresholdLevel(thresholdLevel)
    }

    fun setThresholdConfig(thresholdList: List<ReaderThresholdConfig>) {
        LogUtil.d(TAG, "Setting Reader Threshold Config [${thresholdList.size}]")
        maBleManager.setThresholdConfig(thresholdList)
    }

    fun getThresholdLevel(): ReaderThresholdConfig.ThresholdLevels {
        return maBleManager.getThresholdLevel()
    }

    fun getThresholdConfig(): List<ReaderThresholdConfig> {
        return maBleManager.getThresholdConfig()
    }

    fun setAutomaticallyPresentCard(automaticallyPresentCard: Boolean) {
        maBleManager.setAutomaticallyPresentCard(automaticallyPresentCard)
    }

    fun getAutomaticallyPresentCard(): Boolean {
        return maBleManager.getAutomaticallyPresentCard()
    }

    fun setInBackgroundMode(inBackgroundMode: Boolean) {
        // Forwarded to maBleManager, which keeps the flag that getInBackgroundMode returns.
        maBleManager.setInBackgroundMode(inBackgroundMode)
    }

    fun getInBackgroundMode(): Boolean {
        return maBleManager.getInBackgroundMode()
    }

    fun identifyReader(physicalReader: PhysicalReader, identifyReaderCallbacks: IdentifyReaderCallbacks) {
        maBleManager.sendIdentifyReader(physicalReader, identifyReaderCallbacks)
    }

    fun getReaders(organisation: Organisation,
                   assignedReaders: AssignType,
                   getReadersCallbacks: GetReadersCallbacks
    ) {
        // The AssignType value decides which readers of the organisation are asked for.
        taManager.getReaders(organisation, assignedReaders, getReadersCallbacks)
    }

    fun assignReader(
        organisation: Organisation,
        discoveredReaderId: String,
        reader: Reader,
        assignReaderCallbacks: AssignReaderCallbacks
    ) {
        // Rejected before any BLE traffic, so an invalid id never starts a key exchange.
        if (reader.id.length < READER_ID_MIN_LENGTH || reader.id.length > READER_ID_MAX_LENGTH) {
            LogUtil.e(TAG, "ReaderId length is not valid. Should be in range <$READER_ID_MIN_LENGTH, $READER_ID_MAX_LENGTH>")
            assignReaderCallbacks.onError(SdkError(SdkError.StatusCode.INVALID_READER_ID_LENGTH))
            return
        }
        // Shared with the key exchange callbacks, which update it
        val errorSent = Ref.BooleanRef()
        // errorSent starts false and is read and written by AssignReaderKeyCallbacks. A new one is
        // created per assignment.
        maBleManager.exchangeKeys(discoveredReaderId, organisation.publicKey, reader.id, AssignReaderKeyCallbacks(reader, this, organisation, errorSent, discoveredReaderId, assignReaderCallbacks))
    }

    fun unassignReader(
        organisation: Organisation,
        discoveredReaderId: String,
        reader: Reader,
        unassignReaderCallbacks: UnassignReaderCallbacks
    ) {
        if (reader.id.length < READER_ID_MIN_LENGTH || reader.id.length > READER_ID_MAX_LENGTH) {
            LogUtil.e(TAG, "ReaderId length is not valid. Should be in range <$READER_ID_MIN_LENGTH, $READER_ID_MAX_LENGTH>")
            unassignReaderCallbacks.onError(SdkError(SdkError.StatusCode.INVALID_READER_ID_LENGTH))
            return
        }
        // Works in two stages. The BLE unassign runs first, and the reader is trashed through
        // taManager only after it succeeds. An error in either stage goes to the caller's onError,
        // so a trash error can arrive after the device side has already been unassigned.
        maBleManager.unassign(reader.id, object : UnassignReaderCallbacks {
            override fun onSuccess() {
                taManager.trashReader(organisation, reader, object : TrashReaderCallbacks {
                    override fun onSuccess() {
                        unassignReaderCallbacks.onSuccess()
                    }

                    override fun onError(sdkError: SdkError) {
                        unassignReaderCallbacks.onError(sdkError)
                    }
                })
            }

            override fun onError(sdkError: SdkError) {
                LogUtil.e(TAG, "Unassigning reader error")
                unassignReaderCallbacks.onError(sdkError)
            }

        })
    }

    fun setTxPower(reader: Reader, power: TxPower, txPowerCallbacks: SetTxPowerCallbacks) {
        // The coroutine first looks up whether a config token exists for this reader and passes
        // that flag along. The callbacks are then driven by maBleManager from that coroutine.
        scope.launch {
            maBleManager.setTxPower(reader.id, power, taManager.configTokenExists(reader.id), txPowerCallbacks)
        }
    }

    fun getTxPower(reader: Reader, txPowerCallbacks: GetTxPowerCallbacks) {
        // Unlike setTxPower, this needs no token lookup, so it calls maBleManager directly on the
        // caller's thread.
        maBleManager.getTxPower(reader.id, txPowerCallbacks)
    }

    fun exitConfigMode(reader: Reader, exitConfigModeCallbacks: ExitConfigModeCallbacks) {
        maBleManager.exitConfigMode(reader.id, exitConfigModeCallbacks)
    }

    fun checkReaderToken(readerId: String, officeMode: Boolean, callback: TokenValidationCallback) {
        // There are three outcomes, all reported from an IO thread. notExist is reported when
        // there is no access token at all, even in office mode. Otherwise the access token is
        // checked, or the toggle token when officeMode is true. onError is reported when that
        // token is not valid.
        scope.launch {
            if (!taManager.accessTokenExist(readerId)) {
                callback.notExist()
                return@launch
            }
            val token = if (!officeMode) {
                taManager.getValidAccessToken(readerId)
            } else {
                taManager.getValidToggleToken(readerId)
            }
            if (token != null) {
                callback.onSuccess(token)
            } else {
                callback.onError("Token is invalid or does not exist")
            }
        }
    }

    suspend fun getValidToggleToken(readerId: String): Token? {
        return taManager.getValidToggleToken(readerId)
    }

    suspend fun getValidAccessToken(readerId: String): Token? {
        return taManager.getValidAccessToken(readerId)
    }

    suspend fun getInvalidToken(readerId: String?): Token? {
        LogUtil.d(TAG, "Get invalid access token for reader: $readerId [COSMOS]")
        // A null readerId returns null at once, without a lookup.
        return taManager.getInvalidToken(readerId ?: return null)
    }

    /*
     Fetches the organisations to refresh the data kept by LogUtil
    */
    fun updateLogUtilData() {
        // Results go to MobileAccessManagerUpdateLogUtilCallbacks, so callers get no completion signal.
        taManager.getOrganisations(MobileAccessManagerUpdateLogUtilCallbacks())
    }

    fun getMobileKeyPair(): Xsalsa.KeyPair {
        // Reads the key pair through KeyPairManager using the application context;
        // clearMobileKeyPair removes it the same way.
        return KeyPairManager.getKeypairXsalsa(applicationContext)
    }

    fun clearMobileKeyPair() {
        KeyPairManager.clearXSalsaKeyPair(applicationContext)
    }

    fun getReaderBySerialNumber(serialNumber: String): Reader? {
        // runBlocking holds the calling thread until the lookup ends.
        return runBlocking {
            taManager.getReaderBySerialNumber(serialNumber)
        }
    }

    /**
     * runBlocking throws InterruptedException if the waiting thread is interrupted, and this
     * annotation declares that for Java callers.
     */
    @Throws(InterruptedException::class)
    fun getReader(readerId: String): Reader? {
        return runBlocking {
            taManager.getReader(readerId)
        }
    }

    fun sendAccessEvent(readerId: String, tokenId: String?, dtsResponse: String?, type: MobileOpCode) {
        scope.launch {
            // If the reader, its location or its organisation cannot be found, the event is
            // dropped without any callback or error.
            val organisation = getReaderOrganisation(readerId) ?: return@launch
            LogUtil.d(TAG, "sendingAccessEvent: mobileId: ${organisation.mobileId} readerId: $readerId tokenId: $tokenId type: $type", eventId = EventID.NOT_SPECIFIED)
            val event = DOMEvent(organisation.mobileId, readerId, tokenId, dtsResponse, type)
            // This overload sends a DOMEvent through domHelper. The other overload sends an Event
            // through taManager.
            domHelper.sendAccessEvent(organisation, event)
        }
    }

    fun sendAccessEvent(readerId: String, tokenId: String?, dtsResponse: String?, mobileResponse: MobileResponse?) {
        // The formatter is set to UTC, which keeps the literal 'Z' suffix true. The timestamp is
        // taken on the calling thread before the launch, so it records when the call was made,
        // not when the event is sent.
        val currentDate: String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Calendar.getInstance().time)
        LogUtil.d(TAG, "Sending event, readerId: $readerId, token $tokenId, time $currentDate")
        scope.launch {
            // The same reader-to-organisation lookup as the other overload, so an unknown reader
            // again drops the event silently.
            val organisation = getReaderOrganisation(readerId) ?: return@launch
            val readerEvent = ReaderEvent(organisation.mobileId, readerId, tokenId, dtsResponse, mobileResponse)
            // A random UUID gives each event its own id, even when two events share a reader,
            // token and timestamp.
            val event = Event(EventType.READER_EVENT, currentDate, UUID.randomUUID().toString(), readerEvent)
            taManager.sendEvent(event, organisation)
        }
    }

    /**
     * Organisations without an apiUrl are skipped. The tenant queries run one after another, and
     * the callback gets the combined list of the tenants the mobile belongs to, which is empty if
     * no organisation yields tenants.
     */
    fun getMyTenants(callback: APICallbacks<List<GetTenantsQuery.GetTenant>>) {
        // A new list is made for each call, so results from concurrent calls are never mixed.
        val mobileTenants: MutableList<GetMobileTenantsQuery.Tenant> = ArrayList()
        taManager.getOrganisations(object : GetOrganisationsCallbacks {
            override fun onSuccess(organisations: List<Organisation>) {
                // The tenant queries run on the IO scope, not on the thread that delivered the
                // organisations.
                scope.launch {
                    fetchMyTenants(organisations, callback, mobileTenants)
                }
            }

            override fun onError(sdkError: SdkError) {
                LogUtil.e(TAG, "Get organizations error")
                callback.onError(sdkError)
            }
        })
    }

    fun getCurrentTenant(compoundKey: String, callback: APICallbacks<GetCurrentTenantQuery.GetCurrentTenant?>) {
        // The compound key is first resolved to a pair of strings, and the fetch starts only if
        // that succeeds. A failed lookup goes straight to the caller's onError.
        getOrganisationApiUrlAndMobileId(compoundKey, object : APICallbacks<Pair<String, String>> {
            override fun onDataReceived(data: Pair<String, String>) {
                scope.launch {
                    fetchCurrentTenant(data, callback)
                }
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }

        })
    }

    suspend fun hasToggleToken(): Boolean {
        return taManager.hasToggleToken()
    }

    fun enableLogs() {
        // LogUtil is shared by the whole process, so this also affects logging from every other
        // manager instance.
        LogUtil.logEnabled = true
    }

    fun disableLogs() {
        LogUtil.logEnabled = false
    }

    fun getLogs(): ByteArray {
        // Returns the log files already combined into a single byte array by LogUtil.
        return LogUtil.getLogFiles()
    }

    fun getManagedGroups(compoundKey: String, callback: APICallbacks<List<UsersGroup?>?>) {
        // Follows the same resolve-then-launch pattern as getCurrentTenant.
        getOrganisationApiUrlAndMobileId(compoundKey, object : APICallbacks<Pair<String, String>> {
            override fun onDataReceived(data: Pair<String, String>) {
                scope.launch {
                    fetchManagedGroups(data, callback)
                }
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }

        })
    }

    fun addUserToGroup(
        compoundKey: String,
        username: String,
        groupRef: String,
        expirationDate: Date?,
        callback: APICallbacks<UsersGroup.GroupMember?>
    ) {
        // A random UUID makes the generated address different on every call, for example
        // "user+<uuid>@acme.example", so repeated calls never reuse an email.
        val email = "user+" + UUID.randomUUID() + "@acme.example"
        LogUtil.d(TAG, "Creating user $username, email:$email")

        updateUserInGroup(
            compoundKey,
            username,
            groupRef,
            expirationDate,
            email,
            callback
        )
    }

    /**
     * expirationDate is sent as an AWS date-time, and a null date is left out.
     */
    fun updateUserInGroup(
        compoundKey: String,
        username: String,
        groupRef: String,
        expirationDate: Date?,
        email: String,
        callback: APICallbacks<UsersGroup.GroupMember?>
    ) {
        getOrganisationApiUrlAndMobileId(compoundKey, object : APICallbacks<Pair<String, String>> {
            override fun onDataReceived(data: Pair<String, String>) {
                scope.launch {
                    // A new action is built for each request, with this manager and the resolved
                    // pair, and it reports to the caller's callback itself.
                    UpdateUserInGroupAction(this@MobileAccessManager, data, username, groupRef, expirationDate, email, callback).execute()
                }
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }

        })
    }

    /**
     * Like updateUserInGroup, expirationDate is passed as an AWS date-time or left out.
     */
    fun removeUserFromGroup(
        compoundKey: String,
        email: String,
        username: String,
        groupRef: String,
        expirationDate: Date?,
        callback: APICallbacks<Boolean?>
    ) {
        getOrganisationApiUrlAndMobileId(compoundKey, object : APICallbacks<Pair<String, String>> {
            override fun onDataReceived(data: Pair<String, String>) {
                scope.launch {
                    // As with updateUserInGroup, this runs only after the compound key resolves,
                    // and an action object handles the request.
                    RemoveUserFromGroupAction(this@MobileAccessManager, data, email, username, groupRef, expirationDate, callback).execute()
                }
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }

        })
    }

    fun getVisitorById(compoundKey: String, visitorId: String, callback: APICallbacks<UsersGroup.GroupMember?>) {
        getOrganisationApiUrlAndMobileId(compoundKey, object : APICallbacks<Pair<String, String>> {
            override fun onDataReceived(data: Pair<String, String>) {
                scope.launch {
                    // The visitor fetch runs on the IO scope and reports through the caller's
                    // callback.
                    fetchVisitorById(data, visitorId, callback)
                }
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }

        })
    }

    private fun getOrganisationApiUrlAndMobileId(
        compoundKey: String, callback: APICallbacks<Pair<String, String>>
    ) {
        // OrganisationApiUrlCallbacks receives the compound key, this manager and the caller's
        // callback. It turns the organisation list into the pair or an error.
        taManager.getOrganisations(
            OrganisationApiUrlCallbacks(compoundKey, this, callback)
        )
    }

    /**
     * Parses the organisation metadata JSON. Returns null when the metadata is empty, there is no
     * xenia map or it has no "apiUrl" entry. Malformed JSON makes Gson throw rather than return null.
     */
    internal fun getApiUrl(metadata: String?): String? {
        val mobileMetadata: Metadata = Gson().fromJson(metadata, Metadata::class.java) ?: return null
        val xenia = mobileMetadata.xenia
        // The safe call gives null both when the xenia map is absent and when it lacks the key.
        return xenia?.get("apiUrl")
    }

    private suspend fun getReaderOrganisation(readerId: String?): Organisation? {
        // The lookup is a chain of reader, then location, then organisation, and a null at any
        // step ends in null. For example, if a reader is found but its location is not, no
        // organisation query is made.
        val reader = taManager.findReader(readerId ?: return null)
        val location =
            if (reader == null) {
                null
            } else {
                taManager.getLocation(reader.locationId)
            }
        return if (location == null) {
            null
        } else {
            taManager.getOrganisation(location.organisationKey)
        }
    }

    fun registerPushToken(token: String) {
        // The token is passed to taManager unchanged.
        taManager.registerPushToken(token)
    }

    fun setOnFirebaseAppCheckTokenResultHandler(value: ((String) -> Unit)?) {
        // Stored on lokiLogger; passing null clears the handler.
        lokiLogger.onFirebaseAppCheckTokenResultHandler = value
    }

    fun getOnFirebaseAppCheckTokenResultHandler(): ((String) -> Unit)? {
        return lokiLogger.onFirebaseAppCheckTokenResultHandler
    }

    fun setOnFirebaseAppCheckTokenGenerate(value: (() -> Unit)?) {
        // Like the result handler, this lives on lokiLogger and can be cleared with null.
        lokiLogger.onFirebaseAppCheckTokenGenerate = value
    }

    fun getOnFirebaseAppCheckTokenGenerate(): (() -> Unit)? {
        return lokiLogger.onFirebaseAppCheckTokenGenerate
    }

    fun sendGrafanaLogs() {
        // Sends the entries that lokiLogger has batched; it returns without waiting for a result.
        lokiLogger.sendBatch()
    }
}
