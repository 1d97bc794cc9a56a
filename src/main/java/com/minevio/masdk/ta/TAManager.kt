/*
 * Connects this SDK's local Room database with each organisation's server APIs for a mobile
 * device. It registers the device from an invite code, syncs organisations with their locations,
 * readers and tokens, answers token, reader and location queries, builds signed end tokens for a
 * reader, and queues and resends events. Database and network work runs as coroutines on one
 * shared IO scope. Results come back through callback objects, and many of these receive this
 * manager so they can call its internal methods and repositories. Per-organisation sync starts in
 * synchronizeOrganisation, and locations, readers and tokens each have their own entry point that
 * reports through onFinished.
 */
package com.minevio.masdk.ta

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.protobuf.ByteString
import com.minevio.masdk.Constants
import com.thksecurity.masdk.TokenProtos
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.GetMobileTenantsQuery
import com.minevio.masdk.toHexString
import com.minevio.masdk.callbacks.AssignReaderCallbacks
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.callbacks.GetReadersCallbacks
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.callbacks.RemoveOrganisationCallbacks
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.callbacks.TrashReaderCallbacks
import com.minevio.masdk.database.MASDKDatabase
import com.minevio.masdk.domain.Event
import com.minevio.masdk.domain.EventQueue
import com.minevio.masdk.domain.EventType
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.api.EventAPI
import com.minevio.masdk.ta.api.ReaderAPI
import com.minevio.masdk.ta.api.RegisterAPI
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks
import com.minevio.masdk.ta.enums.AssignType
import com.minevio.masdk.ta.enums.CommandType
import com.minevio.masdk.ta.repositories.location.LocationAPI
import com.minevio.masdk.ta.repositories.location.LocationAPIRepository
import com.minevio.masdk.ta.repositories.location.LocationStoreRepository
import com.minevio.masdk.ta.repositories.mobile.MobileAPI
import com.minevio.masdk.ta.repositories.organisation.OrganisationAPI
import com.minevio.masdk.ta.repositories.organisation.OrganisationRepository
import com.minevio.masdk.ta.repositories.reader.ReaderAPIRepository
import com.minevio.masdk.ta.repositories.reader.ReaderStoreRepository
import com.minevio.masdk.ta.repositories.token.TokenAPI
import com.minevio.masdk.ta.repositories.token.TokenAPIRepository
import com.minevio.masdk.ta.repositories.token.TokenStoreRepository
import com.minevio.masdk.utils.AtlasAPI
import com.minevio.masdk.utils.Cryptography
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.HexToByteArray
import com.minevio.masdk.utils.KeyPairManager
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.Metadata
import io.jsonwebtoken.Jwts
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The role passed in decides which invite roles registerMobile accepts (see isValidRole) and
 * whether isAtlas is true.
 */
class TAManager(
    val context: Context,
    private val role: MobileAccessRole,
    internal val atlasAPI: AtlasAPI
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its sibling
     * jobs. One failed organisation sync or event send therefore leaves the others running.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each repository below wraps a DAO from this one database, so the withTransaction block in
     * synchronizeTokens covers writes made through them.
     */
    internal val database = MASDKDatabase.getInstance(context)

    internal val organisationRepository = OrganisationRepository(database.organisationDao())

    internal val tokenStoreRepository = TokenStoreRepository(database.tokenDao())
    internal val locationStoreRepository = LocationStoreRepository(database.locationDao())
    internal val readerStoreRepository = ReaderStoreRepository(database.readerDao())
    /**
     * Organisations that removeOrganisation deletes locally are handed to this service, and
     * synchronize calls its synchronize first on every run.
     */
    private val removeOrganisationService = RemoveOrganisationService(database)

    /**
     * resendEvents prunes and reads the queue through this service, while sendEvent writes entries
     * directly through the DAO.
     */
    internal val eventQueueService = EventQueueService(database.eventQueueDao())

    /**
     * With forceTrashCheck off, or with no stored organisations, the stored list goes straight to
     * onSuccess. Otherwise each organisation is checked against the server, and the result is left
     * to TrashCheckCallback. It gets one shared filtered list, the full list and the caller's
     * callbacks.
     */
    fun getOrganisations(getOrganisationsCallbacks: GetOrganisationsCallbacks, forceTrashCheck: Boolean = false) {
        scope.launch {
            val organisations = organisationRepository.getOrganisations()
            if (forceTrashCheck && organisations.isNotEmpty()) {
                val organisationFiltered = mutableListOf<Organisation>()
                organisations.forEach {
                    checkTrashedMobile(it, TrashCheckCallback(organisationFiltered, this@TAManager, organisations, getOrganisationsCallbacks))
                }
            } else {
                getOrganisationsCallbacks.onSuccess(organisations)
            }
        }
    }

    /**
     * Observable form of the stored organisations, for UI that must follow changes without
     * polling.
     */
    fun getOrganisationsLd(): LiveData<List<Organisation>> = organisationRepository.getOrganisationsLd()

    /**
     * Everything here is local, and no server call is made directly. onSuccess fires once the rows
     * are deleted and the organisation is queued in removeOrganisationService.
     */
    fun removeOrganisation(organisation: Organisation, removeOrganisationCallbacks: RemoveOrganisationCallbacks) {
        scope.launch {
            // The tables declare no cascade (a REPLACE save would trigger it), so the
            // organisation's tokens and locations go first, tokens while their locations still
            // link them.
            tokenStoreRepository.deleteFromOrganisation(organisation.compoundKey)
            locationStoreRepository.delete(organisation.compoundKey)
            organisationRepository.removeOrganisation(organisation)
            removeOrganisationService.add(organisation)
            removeOrganisationCallbacks.onSuccess()
        }
    }

    /**
     * Only orgId and baseUrl are required: getValue throws when either is missing, and the catch
     * turns that into null. The remaining fields start empty, zero or null and are filled later by
     * sync.
     */
    private fun organisationFromJWT(jwToken: Map<String, String>): Organisation? {
        return try {
            Organisation(
                jwToken.getValue("orgId"),
                jwToken.getValue("baseUrl"),
                null,
                null,
                null,
                jwToken["mobileId"].toString(),
                null,
                "",
                "",
                "",
                0L,
                jwToken["role"].toString()
            )
        } catch (e: Exception) {
            LogUtil.e(TAG, "Mapping JWT to TaProperties failed.")
            LogUtil.e(TAG, "Failing token: '$jwToken'")
            null
        }
    }

    /**
     * Every check runs on the caller's thread before any network call. Each failure logs, calls
     * onError exactly once and returns. The order is payload, JWT parse, role, mapping and key
     * pair, and only then the server registration.
     */
    fun registerMobile(invitePayload: String, registerCallbacks: RegisterCallbacks) {
        LogUtil.d(TAG, "registerMobile is called with payload: $invitePayload", eventId = EventID.NOT_SPECIFIED)

        if (invitePayload.isEmpty()) {
            val error = SdkError(SdkError.StatusCode.EMPTY_INVITE_PAYLOAD)
            LogUtil.e(TAG, error.toString())
            registerCallbacks.onError(error)
            return
        }

        // The payload may be a URI that carries a code query parameter, or the bare code. For a
        // bare code such as "a.b.c" the parsed URI has no query, so the whole payload is used.
        val inviteCode = Uri.parse(invitePayload).getQueryParameter("code") ?: invitePayload

        // Only the header and claims are parsed; the signature part is dropped
        val jwtToken = try {
            // A code with fewer than two dot-separated parts throws on parts[1]. The catch maps
            // this, like any parse failure or an unchecked cast, to null and then
            // INVALID_INVITE_CODE.
            val parts = inviteCode.split(".")
            // The trailing dot leaves an empty signature segment, so the parser reads it as an
            // unsigned token and needs no key.
            val partialToken = "${parts[0]}.${parts[1]}."
            Jwts.parserBuilder().build().parse(partialToken).body as Map<String, String>
        } catch (e: Exception) {
            null
        }

        if (jwtToken == null) {
            val error = SdkError(SdkError.StatusCode.INVALID_INVITE_CODE, inviteCode)
            LogUtil.e(TAG, error.toString())
            registerCallbacks.onError(error)
            return
        }

        // The invite's role claim must match the app role: ACCESS only for access apps, CONFIG
        // only for the rest. A missing role claim is rejected.
        if (!isValidRole(jwtToken["role"])) {
            val error = SdkError(SdkError.StatusCode.INVALID_INVITE_CODE, inviteCode)
            LogUtil.e(TAG, error.toString())
            registerCallbacks.onError(error)
            return
        }

        val organisation = organisationFromJWT(jwtToken)

        if (organisation == null) {
            val error = SdkError(SdkError.StatusCode.INVITE_CODE_PARSE_FAILURE, inviteCode)
            LogUtil.e(TAG, error.toString())
            registerCallbacks.onError(error)
            return
        }

        // The device key pair is created once and reused for every later registration. Its public
        // key is sent to the server below.
        if (!KeyPairManager.keyPairExists()) {
            LogUtil.d(TAG, "Generating new keyPair.", eventId = EventID.KEY_GENERATED)
            KeyPairManager.generate()
            LogUtil.d(TAG, KeyPairManager.getRawPublicKey())
        } else {
            LogUtil.d(TAG, "Skipping keyPair generation, already exists.", eventId = EventID.KEY_EXISTS)
        }

        generateXsalsaKeys()

        // Checked after generation, so this covers a failed generate() as well as a stored key
        // pair that cannot be read.
        if (KeyPairManager.getPublicKey() == null) {
            val error = SdkError(SdkError.StatusCode.UNABLE_TO_GENERATE_KEYPAIR, inviteCode)
            LogUtil.e(TAG, error.toString())
            registerCallbacks.onError(error)
            return
        }

        // RegisterAPI authenticates with the invite code itself. The OrganisationAPI handed to
        // RegisterMobileCallback carries the organisation's work on after the server accepts the
        // keys.
        val api = RegisterAPI(organisation.baseUrl, inviteCode)
        val organisationAPI = OrganisationAPI(organisation.baseUrl, organisation.mobileId)
        api.register(
            KeyPairManager.getRawPublicKey(),
            KeyPairManager.getRawPublicKey64(context),
            organisation.mobileId,
            RegisterMobileCallback(organisationAPI, organisation, this, registerCallbacks)
        )
    }

    /**
     * Pending removals and event resends start before the organisation sync. resendEvents launches
     * its own coroutine, so the sync does not wait for it.
     */
    fun synchronize(synchronizeCallbacks: SynchronizeCallbacks) {
        removeOrganisationService.synchronize()
        resendEvents()

        scope.launch {
            val organisations = organisationRepository.getOrganisations()
            if (organisations.isEmpty()) {
                synchronizeCallbacks.onSuccess()
                return@launch
            }

            // Ref holders give all per-organisation callbacks one shared mutable count. With 3
            // organisations, pending starts at 3 and failed starts at 0.
            val pendingOrganisations = Ref.IntRef().also { it.element = organisations.count() }
            val failedOrganisations = Ref.IntRef()

            // One local Xsalsa key pair serves every organisation, so it is generated at most once
            // here even when several organisations lack the key.
            if (organisations.any { it.publicKeyXSalsaMobile.isNullOrEmpty() }) {
                generateXsalsaKeys()
            }

            LogUtil.syncStart()
            organisations.forEach {
                synchronizeOrganisation(
                    it,
                    SyncOrganisationResultCallback(
                        it,
                        failedOrganisations,
                        this@TAManager,
                        pendingOrganisations,
                        synchronizeCallbacks
                    )
                )
            }
        }
    }

    /**
     * Fetches this mobile's server record for the organisation, and CheckTrashedMobileCallbacks
     * decides whether task runs with orgToSave.
     */
    internal fun checkTrashedMobile(orgToSave: Organisation, task: (Organisation) -> Unit) {
        val api = MobileAPI(orgToSave.baseUrl, orgToSave.mobileId)
        api.getMobile(orgToSave.mobileId, CheckTrashedMobileCallbacks(task, orgToSave))
    }

    /**
     * An organisation that already stores an Xsalsa public key goes straight to the time update.
     * Otherwise the same value from getRawPublicKey64(context) that registerMobile sends is
     * uploaded first.
     */
    internal fun updateRegisterTimeAndXSalsa(organisation: Organisation) {
        val publicKey = organisation.publicKeyXSalsaMobile
        if (!publicKey.isNullOrEmpty()) {
            LogUtil.d(TAG, "Organisations ${organisation.name} Xsalsa already set")
            updateOrganisationTime(organisation)
        } else {
            val api = MobileAPI(organisation.baseUrl, organisation.mobileId)
            api.updatePublicKeyXSalsa(
                organisation.mobileId,
                KeyPairManager.getRawPublicKey64(context),
                RegisterTimeAndXSalsaCallbacks(organisation, this)
            )
        }
    }

    internal fun updateOrganisationTime(organisation: Organisation) {
        // Returns early only when registerTime is set and the Xsalsa key is present. With
        // registerTime null and a stored key, for example, the mobile record is fetched.
        if (!(organisation.registerTime == null || organisation.publicKeyXSalsaMobile.isNullOrEmpty())) {
            return
        }
        val api = MobileAPI(organisation.baseUrl, organisation.mobileId)
        api.getMobile(organisation.mobileId, OrganisationTimeCallbacks(organisation, this))
    }

    /**
     * Idempotent: registerMobile and synchronize can both call it, and an existing key pair is
     * never replaced.
     */
    private fun generateXsalsaKeys() {
        if (!KeyPairManager.keyPairXsalsaExists(context)) {
            KeyPairManager.generateXsalsa(context)
            LogUtil.d(TAG, "Generating new Xsalsa keyPair.", eventId = EventID.XSALSA_KEY_GENERATED)
        } else {
            LogUtil.d(TAG, "Skipping Xsalsa keyPair generation, already existing.", eventId = EventID.XSALSA_KEY_EXISTS)
        }
    }

    /**
     * The Ref holders start from the organisation's stored maxSyncTimeMillis and metadata, so the
     * callback can change them in place before reporting through onFinished.
     */
    private fun synchronizeOrganisation(org: Organisation, onFinished: (Long, String?, SdkError?) -> Unit) {
        val api = OrganisationAPI(org.baseUrl, org.mobileId)
        val maxSyncTimeMillis = Ref.LongRef().also { it.element = org.maxSyncTimeMillis }
        val metadata = Ref.ObjectRef<String?>().also { it.element = org.metadata }
        api.getOrganisation(SynchronizeOrganisationCallback(maxSyncTimeMillis, metadata, this@TAManager, org, onFinished))
    }

    /**
     * Locations from every callback delivery collect in fetchedLocations, which is then handed to
     * onFinished together with any error.
     */
    internal fun synchronizeLocations(organisation: Organisation, onFinished: (SdkError?, MutableList<Location>) -> Unit) {
        val fetchedLocations = mutableListOf<Location>()
        val locationsRepository = LocationAPIRepository(LocationAPI(organisation.baseUrl, organisation.mobileId))
        locationsRepository.getAllLocations(SynchronizeLocationsCallback(fetchedLocations, onFinished, organisation, this))
    }

    /**
     * Returns the launched Job so a caller can join it or cancel it.
     */
    internal fun synchronizeReaders(
        organisation: Organisation,
        fetchedLocations: List<Location>,
        onFinished: (SdkError?) -> Unit
    ): Job = scope.launch {
        runSynchronizeReaders(organisation, fetchedLocations, onFinished)
    }

    internal fun synchronizeLocationReaders(
        readerAPIRepository: ReaderAPIRepository,
        location: Location,
        onFinished: (SdkError?) -> Unit
    ) {
        readerAPIRepository.getAllReaders(location, LocationReadersCallbacks(onFinished, this, location))
    }

    /**
     * Token pages collect in memory, and the stored set is changed only in onFinished inside one
     * Room transaction. If synchronizeTokensFinish throws, its writes roll back.
     */
    internal fun synchronizeTokens(
        organisation: Organisation,
        onFinished: (SdkError?) -> Unit
    ) {
        val tokensRepository = TokenAPIRepository(TokenAPI(organisation.baseUrl, organisation.mobileId))
        val fetchedTokens = mutableListOf<Token>()
        tokensRepository.getAllTokens(object : APIRepositoryCallbacks<Token> {
            override fun onDataReceived(data: List<Token>) {
                addFetchedTokens(fetchedTokens, data, onFinished)
            }

            override fun onFinished() {
                scope.launch { database.withTransaction { synchronizeTokensFinish(organisation, fetchedTokens, onFinished) } }
            }

            override fun onError(error: SdkError) {
                onFinished(error)
            }
        })
    }

    internal fun getMyTenants(
        org: Organisation,
        callback: APICallbacks<in List<String>>
    ) {
        val mobileTenants = mutableListOf<GetMobileTenantsQuery.Tenant>()
        // Gson returns null for null metadata, so metadataObject and apiUrl can both be null and
        // are passed on that way.
        val metadataObject = Gson().fromJson(org.metadata, Metadata::class.java)
        val xenia = metadataObject?.xenia
        val apiUrl = xenia?.get("apiUrl")
        scope.launch {
            // Runs the top-level suspend overload of the same name, which fills mobileTenants and
            // answers callback.
            getMyTenants(this@TAManager, apiUrl, mobileTenants, org, callback)
        }
    }

    suspend fun getValidAccessToken(readerId: String) =
        tokenStoreRepository.validToken(readerId, CommandType.ACCESS)

    suspend fun getInvalidToken(readerId: String) =
        tokenStoreRepository.invalidToken(readerId, CommandType.ACCESS)

    suspend fun getValidToggleToken(readerId: String) =
        tokenStoreRepository.validToken(readerId, CommandType.TOGGLE)

    suspend fun configTokenExists(readerId: String) =
        tokenStoreRepository.validToken(readerId, CommandType.CONFIG) != null

    suspend fun hasAutomaticToken(readerId: String) = tokenStoreRepository.automaticToken(
        readerId
    ) != null

    suspend fun hasToggleToken() = tokenStoreRepository.anyTokenByCommandExist(CommandType.TOGGLE)

    /**
     * True only when there is at least one valid token and every one has a SCANGO or
     * SCANGO_BACKGROUND interaction. Two tokens, SCANGO and ACCESS-style, give sizes 2 and 1, so
     * the result is false.
     */
    suspend fun hasOnlyScanAndGoToken(readerId: String): Boolean {
        val allTokens = tokenStoreRepository.getValidTokens(readerId)
        val scanAndGoTokens = allTokens.filter {
            it.interaction == "SCANGO_BACKGROUND"
                    || it.interaction == "SCANGO"
        }

        return allTokens.size == scanAndGoTokens.size && allTokens.isNotEmpty()
    }

    suspend fun hasManualToken(readerId: String) =
        tokenStoreRepository.validManualToken(readerId) != null

    suspend fun hasBackgroundToken(readerId: String) =
        tokenStoreRepository.backgroundToken(readerId) != null

    suspend fun findReader(readerId: String): Reader? {
        return readerStoreRepository.reader(readerId)
    }

    suspend fun getLocation(locationId: String) =
        locationStoreRepository.location(locationId)

    /**
     * A token is usable only while its organisation was synced recently enough. An organisation
     * never synced, or missing from the database, gives false.
     */
    suspend fun isSyncTimeValid(token: Token): Boolean {
        val org = organisationRepository.get(token.organisationKey)
        if (org == null) {
            LogUtil.e(TAG, "Organisation not found in database (${token.organisationKey}")
            return false
        }

        // Falls back to 24 hours when the organisation sets no limit
        val maxSyncTime = when (org.maxSyncTimeMillis) {
            0L -> Constants.DEFAULT_MAX_SYNC_TIME
            else -> org.maxSyncTimeMillis
        }

        // Example: last sync at 10:00 and maxSyncTimeMillis 3,600,000 makes the check pass until
        // exactly 11:00.
        return org.lastSyncTime != null && org.lastSyncTime!!.time + maxSyncTime >= Date().time
    }

    /**
     * Returns null when there is no private key or no matching token. Otherwise it returns the
     * stored token with a signed device block added.
     */
    suspend fun createEndToken(
        readerId: String,
        readerData: ByteArray,
        commandType: CommandType,
        automaticallyPresentCard: Boolean,
        inBackgroundMode: Boolean
    ): ByteArray? {
        LogUtil.d(TAG, "createEndToken: $readerId commandType $commandType")
        val privateKey = KeyPairManager.getPrivateKey() ?: return null

        // NOACCESS tokens are found per organisation through the reader's location. Every other
        // command type picks a token for this reader that matches the presentation flags.
        val token = when (commandType) {
            CommandType.NOACCESS -> getNaToken(readerId)
            else -> tokenStoreRepository.validToken(
                readerId,
                commandType,
                automaticallyPresentCard,
                inBackgroundMode
            )
        }
        if (token != null) {
            // The stored payload is a hex string, so it is decoded to bytes before protobuf
            // parsing.
            val safTokenProto = TokenProtos.Token.parseFrom(HexToByteArray.format(token.payload))
            val safDeviceData = TokenProtos.Token.MobileDevice.MobileDeviceData.newBuilder()
                .setRandom(ByteString.copyFrom(readerData))
                .build()

            // The signature covers only the serialized device data, meaning the readerData bytes.
            // The server token fields stay unchanged from the stored payload.
            val safSignature = Cryptography.createSignature(safDeviceData.toByteArray(), privateKey)
            val safMobileDevice = TokenProtos.Token.MobileDevice.newBuilder()
                .setData(safDeviceData)
                .setSignature(ByteString.copyFrom(safSignature))
                .build()

            val safToken = TokenProtos.Token.newBuilder(safTokenProto)
                .setMobileDevice(safMobileDevice)
                .build()

            LogUtil.d(TAG, "Token: ${safToken.toByteArray().toHexString()}")

            return safToken.toByteArray()
        }

        return null
    }

    /**
     * The server is updated through LocationAPI first. onSuccess runs as soon as the local save is
     * launched, before assignReaderDataReceived finishes.
     */
    fun assignReader(
        organisation: Organisation,
        readerTa: Reader,
        assignReaderCallbacks: AssignReaderCallbacks
    ) {
        val api = LocationAPI(organisation.baseUrl, organisation.mobileId)
        api.patchPublicKey(readerTa, object : APICallbacks<Reader> {
            override fun onError(sdkError: SdkError) {
                assignReaderCallbacks.onError(sdkError)
            }

            override fun onDataReceived(reader: Reader) {
                scope.launch {
                    assignReaderDataReceived(this@TAManager, reader, readerTa)
                }
                assignReaderCallbacks.onSuccess()
            }
        })
    }

    fun getReaders(organisation: Organisation, assignType: AssignType, getReadersCallbacks: GetReadersCallbacks) {
        // Delegates to the top-level suspend getReaders, which reports through
        // getReadersCallbacks.
        scope.launch { getReaders(this@TAManager, assignType, getReadersCallbacks, organisation) }
    }

    suspend fun getReader(readerId: String): Reader? {
        return readerStoreRepository.reader(readerId)
    }

    suspend fun getReaderBySerialNumber(serial: String): Reader? {
        return readerStoreRepository.readerBySerialNumber(serial)
    }

    /**
     * Same shape as assignReader: server call first, then the local save is launched and onSuccess
     * follows without waiting for it.
     */
    fun trashReader(organisation: Organisation, reader: Reader, trashReadersCallbacks: TrashReaderCallbacks) {
        val api = ReaderAPI(organisation.baseUrl, organisation.mobileId)
        api.trashReader(reader, object : APICallbacks<Reader> {
            override fun onError(sdkError: SdkError) {
                trashReadersCallbacks.onError(sdkError)
            }

            override fun onDataReceived(data: Reader) {
                scope.launch {
                    trashReaderSave(data, reader)
                }
                trashReadersCallbacks.onSuccess()
            }
        })
    }

    /**
     * Chains reader, then its location, then that location's organisation key. An unknown reader
     * or location gives null before any token lookup.
     */
    suspend fun getNaToken(readerId: String): Token? {
        val location = findReader(readerId)?.let { getLocation(it.locationId) }

        return location?.let {
            tokenStoreRepository.validTokenByOrganisationKey(it.organisationKey, CommandType.NOACCESS)
        }
    }

    private fun isValidRole(jwtRole: String?): Boolean {
        return (jwtRole == "ACCESS" && MobileAccessRole.isAccessApp(role)) ||
                (jwtRole == "CONFIG" && !MobileAccessRole.isAccessApp(role))
    }

    /**
     * True only for the two Atlas roles, whatever kind of app the role is.
     */
    internal fun isAtlas() = listOf(
        MobileAccessRole.ATLAS_ACCESS, MobileAccessRole.ATLAS_CONFIG
    ).contains(role)

    companion object {
        private const val TAG = "[TKH].sdk.TaManager"
    }

    suspend fun accessTokenExist(readerId: String) =
        tokenStoreRepository.anyTokenExist(readerId, CommandType.ACCESS) != null

    suspend fun getOrganisation(organisationKey: String) = organisationRepository.get(organisationKey)

    /**
     * Each event is stored first, so one that cannot be sent now stays in the queue for the next
     * resend.
     */
    fun sendEvent(event: Event, organisation: Organisation) {
        LogUtil.d(TAG, "Saving event: $event")

        val eventQueue = EventQueue(event, organisation.compoundKey, "", Date())

        // Stored before the resend reads the queue, so the new event goes out with it.
        scope.launch {
            database.eventQueueDao().save(eventQueue)
            resendEvents()
        }
    }

    /**
     * Only READER_EVENT entries are sent here. Entries whose organisation is no longer stored are
     * skipped and left in the queue. ResendEventCallback receives each entry to handle the server
     * result.
     */
    private fun resendEvents() {
        scope.launch {
            eventQueueService.removeOutdated()

            val events = eventQueueService.getAll().filter { it.event.eventType == EventType.READER_EVENT }

            events.forEach {
                LogUtil.d(TAG, "Send event $it")
                val organisation = getOrganisation(it.organisationKey)
                if (organisation != null) {
                    val eventAPI = EventAPI(organisation.baseUrl, organisation.mobileId)
                    eventAPI.addEvent(it.event, ResendEventCallback(it, this@TAManager))
                }
            }
        }
    }

    /**
     * Sends the same push token to every stored organisation. No result reaches the caller, and
     * each send is handled by its own PushTokenCallback.
     */
    fun registerPushToken(token: String) {
        scope.launch {
            val organisations = organisationRepository.getOrganisations()
            organisations.forEach {
                val api = MobileAPI(it.baseUrl, it.mobileId)
                LogUtil.d(TAG, "Push token register for org: ${it.compoundKey}")
                api.updatePushToken(it.mobileId, token, PushTokenCallback())
            }
        }
    }
}
