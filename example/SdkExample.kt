/*
 * Drives a MobileAccessManager through SDK calls the app's channels do not reach, and prints each
 * outcome. A manager is registered from a backend invite and synchronised, then it runs reader and
 * token lookups, access events sent while the backend is down and then up, tenant and group calls,
 * reader assignment over placed BLE readers, and a DOM lock session. The callback-style calls go
 * through await, which completes a CompletableFuture from the callback while AppStart.settle runs
 * the main looper and BLE advertising. Later steps rely on the organisation, readers and tokens
 * that synchronisation stored, and the key pair is cleared only at the end.
 */
package com.minevio.cosmosaccess.example

import android.os.Looper
import android.bluetooth.BluetoothDevice
import com.minevio.domsdk.DomConfigurationManager
import com.minevio.domsdk.profile.callback.DomConfigurationCallback
import com.minevio.domsdk.profile.domprotocol.Dialogs
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.GetCurrentTenantQuery
import com.minevio.masdk.bouncer.GetTenantsQuery
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.callbacks.AssignReaderCallbacks
import com.minevio.masdk.callbacks.ExitConfigModeCallbacks
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.callbacks.GetTxPowerCallbacks
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.callbacks.SetTxPowerCallbacks
import com.minevio.masdk.callbacks.UnassignReaderCallbacks
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.callbacks.GetReadersCallbacks
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.callbacks.TokenValidationCallback
import com.minevio.masdk.domain.MobileResponse
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.enums.AssignType
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.ble.Radio
import stubs.keystore.AndroidKeyStoreProvider

/**
 * The SDK calls that the app does not reach, run on a MobileAccessManager registered with the
 * stand-in backend and synchronised; each result is printed.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        // A fresh backend for this run; its events, mobiles and atlas records are read back below
        // to show what the manager sent.
        val backend = BackendServer()
        // The mobile id given here is the key used to read the push token back from
        // backend.mobiles near the end.
        val manager = registeredManager(backend, "mobile-1")
        // first() throws if the list is empty; an onError completes the future exceptionally, so
        // get() inside await rethrows it and the run stops.
        val organisation = await<List<Organisation>> { done -> manager.getOrganisations(organisationsTo(done)) }.first()

        // Asks once for each AssignType constant, so the printed id lists show how the
        // synchronised readers split by type.
        AssignType.values().forEach { type ->
            val readers = await<List<Reader>> { done -> manager.getReaders(organisation, type, readersTo(done)) }
            println("getReaders $type: ${readers.map { it.id }}")
        }
        // Each TokenValidationCallback branch completes the future with its own label and none
        // completes exceptionally, so an id that matches nothing prints a label and does not stop
        // the run.
        listOf("RD00000001", "RD00000003", "RD99999999").forEach { readerId ->
            println("checkReaderToken $readerId: " + await<String> { done ->
                manager.checkReaderToken(readerId, false, object : TokenValidationCallback {
                    override fun notExist() { done.complete("not exist") }
                    override fun onError(reason: String) { done.complete("error $reason") }
                    override fun onSuccess(token: Token) { done.complete("valid ${token.id}") }
                })
            })
        }
        // runBlocking gives these token getters a coroutine and blocks the thread until all four
        // lines are printed; ?.id prints null when no token matches.
        runBlocking {
            println("getValidAccessToken RD00000001: ${manager.getValidAccessToken("RD00000001")?.id}")
            println("getValidToggleToken RD00000001: ${manager.getValidToggleToken("RD00000001")?.id}")
            println("getInvalidToken RD00000003: ${manager.getInvalidToken("RD00000003")?.id}")
            println("hasToggleToken: ${manager.hasToggleToken()}")
        }
        // Plain lookups in the synchronised data; a reader that is not found prints null.
        println("getReader RD00000002: ${manager.getReader("RD00000002")?.name}")
        println("getReaderBySerialNumber SN0003: ${manager.getReaderBySerialNumber("SN0003")?.id}")

        // The first event is sent while the backend refuses requests. The one-second pause lets
        // that attempt run before the backend comes back, and the two-second pause after the
        // second event and the push token gives them time to arrive before the backend's records
        // are printed.
        backend.down = true
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", "0x80", null as MobileResponse?)
        Thread.sleep(1000)
        backend.down = false
        manager.sendAccessEvent("RD00000002", "tok-2-mobile-1", null, MobileResponse.NO_RESPONSE_FROM_LOCK)
        manager.registerPushToken("push-token-1")
        Thread.sleep(2000)
        // Each stored event is a map, and only its readerEvent entry is printed.
        println("events at the backend: ${backend.events.values.map { it["readerEvent"] }}")
        println("push token at the backend: ${backend.mobiles["mobile-1"]!!["pushToken"]}")

        val key = organisation.compoundKey
        // api turns onDataReceived into the data's toString and onError into "error …", so none of
        // these calls can stop the run.
        println("getMyTenants: " + api<List<GetTenantsQuery.GetTenant>> { manager.getMyTenants(it) })
        println("getCurrentTenant: " + api<GetCurrentTenantQuery.GetCurrentTenant?> { manager.getCurrentTenant(key, it) })
        println("getCurrentTenant of no organisation: " + api<GetCurrentTenantQuery.GetCurrentTenant?> { manager.getCurrentTenant("nothing", it) })
        println("addUserToGroup: " + api<UsersGroup.GroupMember?> { manager.addUserToGroup(key, "Carl", "ext-cleaning", null, it) })
        println("getManagedGroups: " + api<List<UsersGroup?>?> { manager.getManagedGroups(key, it) })
        println("updateUserInGroup: " + api<UsersGroup.GroupMember?> { manager.updateUserInGroup(key, "Bobby", "ext-cleaning", Date(), "bob@example.org", it) })
        println("removeUserFromGroup: " + api<Boolean?> { manager.removeUserFromGroup(key, "bob@example.org", "Bobby", "ext-cleaning", null, it) })
        println("getVisitorById visitor-1: " + api<UsersGroup.GroupMember?> { manager.getVisitorById(key, "visitor-1", it) })
        // Repeats the down-then-up pattern with the MobileOpCode overload; this time the result is
        // read from backend.atlas.accessEvents by their opCode.
        backend.down = true
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", "0x80", MobileOpCode.ACCESS_GRANTED)
        Thread.sleep(1000)
        backend.down = false
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", "0x80", MobileOpCode.ACCESS_DENIED)
        Thread.sleep(2000)
        println("access events at Atlas: ${backend.atlas.accessEvents.map { it["opCode"] }}")

        // Both helpers use the manager and organisation set up above, and lock also writes into
        // the backend.
        readers(manager, organisation)
        lock(manager, backend)

        // The public key is printed as its size in bytes.
        println("getMobileKeyPair: ${manager.getMobileKeyPair().pubkey.size} byte public key")
        manager.clearMobileKeyPair()
        // runCatching captures whatever getMobileKeyPair throws once the pair is cleared; if it
        // throws nothing, null is printed.
        println("after clearMobileKeyPair: " + runCatching { manager.getMobileKeyPair() }.exceptionOrNull())
        backend.stop()
    }

    /** Assigns, configures and unassigns the door readers that AppStart places. */
    private fun readers(manager: MobileAccessManager, organisation: Organisation) {
        // Places the same three readers AppStart uses, so the ids below match the synchronised
        // data.
        Radio.place(*AppStart.readers())
        // presentCard is false, so ScanPrinter only receives found, lost and failure reports; the
        // two-second settle lets adverts reach the scan before getReader is called.
        manager.startScan(ScanOptions(assignedReaders = true, unassignedReaders = true, presentCard = false), ScanPrinter)
        AppStart.settle(2000) { false }
        // !! requires RD00000003 to be in the synchronised data.
        val unassigned = manager.getReader("RD00000003")!!
        // RD0000003 is one character shorter than the ten in RD00000003; the line prints whatever
        // assignReader answers for it before the real assignment.
        println("assignReader with a 9-character id: " + result { manager.assignReader(organisation, "SN00000003", unassigned.copy(id = "RD0000003"), it) })
        println("assignReader SN00000003 as RD00000003: " + result { manager.assignReader(organisation, "SN00000003", unassigned, it) })
        // Lets the assignment's work finish before the same reader is unassigned.
        AppStart.settle(2000) { false }
        println("unassignReader RD00000003: " + result { manager.unassignReader(organisation, "RD00000003", unassigned, it) })
        val configured = manager.getReader("RD00000002")!!
        // The two setTxPower calls differ only in the reader; the labels note that RD00000002
        // holds a CONFIG token and RD00000001 has none.
        println("setTxPower RD00000002 (with its CONFIG token): " + result { manager.setTxPower(configured, TxPower.dBm_MINUS_8, it) })
        println("setTxPower RD00000001 (no CONFIG token): " + result { manager.setTxPower(manager.getReader("RD00000001")!!, TxPower.dBm_MINUS_4, it) })
        // getTxPower answers with a TxPower value, so it cannot use ReaderResult and completes its
        // own future.
        println("getTxPower RD00000002: " + await<String> { done ->
            manager.getTxPower(configured, object : GetTxPowerCallbacks {
                override fun onSuccess(txPower: TxPower) { done.complete("$txPower") }
                override fun onError(sdkError: SdkError) { done.complete("error $sdkError") }
            })
        })
        println("exitConfigMode RD00000002: " + result { manager.exitConfigMode(configured, it) })
        manager.stopScan()
    }

    /** Configures the DOM lock that AppStart places: commands, an access token, its advertisement. */
    private fun lock(manager: MobileAccessManager, backend: BackendServer) {
        // AppStart.lock places a new lock and writes its public key into the backend's record for
        // reader 11223344; sendAccessToken below takes the key directly from the lock.
        val lock = AppStart.lock(backend)
        Radio.place(lock)
        // The advertisement is read once and used both to build the configuration manager and to
        // check toggle mode.
        val advertisement = lock.advertisement()
        // Each callback appends one entry. The settle thresholds rise by one for each command, and
        // the first is two because the connection adds its own entry. Each wait ends early when
        // its count is reached, or after three seconds.
        val responses = mutableListOf<String>()
        val configuration = DomConfigurationManager(RuntimeEnvironment.getApplication(), object : DomConfigurationCallback {
            override fun onLockConnected(device: BluetoothDevice) { responses += "connected" }
            override fun onLockDisconnected(device: BluetoothDevice) { responses += "disconnected" }
            // Responses are cut to their first 24 characters.
            override fun onResponse(device: BluetoothDevice, dialog: Dialogs, response: String?) { responses += "$dialog ${response?.take(24)}" }
            override fun onConnectFailed(device: BluetoothDevice) { responses += "connect failed" }
        }, advertisement)
        // These values come from the advertisement alone, before any connection.
        println("lock type ${configuration.getTypeName()} (${configuration.getType()}), serial ${configuration.getSnr()}, firmware ${configuration.getFwVersion()}, assigned ${configuration.isAssigned()}, toggle mode ${configuration.isToggleModeEnabled(advertisement)}")
        configuration.sendCommand(Dialogs.REQUEST_ALIVE)
        configuration.connect(Radio.adapter().getRemoteDevice(lock.address))
        AppStart.settle(3000) { responses.size >= 2 }
        configuration.sendCommand(Dialogs.OPEN)
        AppStart.settle(3000) { responses.size >= 3 }
        configuration.sendCommand(Dialogs.HISEC_SN_READER)
        AppStart.settle(3000) { responses.size >= 4 }
        // !! requires a valid access token for 11223344 in the synchronised data.
        val token = runBlocking { manager.getValidAccessToken("11223344")!! }
        val keys = manager.getMobileKeyPair()
        // Keys go in as lowercase hex, two digits per byte; for example, the bytes 0x0A and 0xFF
        // become "0aff".
        configuration.sendAccessToken(token.payload, lock.publicKeyHex, keys.prvkey.joinToString("") { "%02x".format(it) }, keys.pubkey.joinToString("") { "%02x".format(it) }, 100)
        AppStart.settle(3000) { responses.size >= 5 }
        // Disconnects before printing, so all collected entries are printed together.
        configuration.disconnect()
        responses.forEach { println("DomConfigurationManager: $it") }
        // Shows what the lock received: each command byte in uppercase hex, and the number of
        // tokens.
        println("the lock took commands ${lock.commands.map { "%02X".format(it) }} and ${lock.tokens.size} token")
    }

    /**
     * Only the found, lost and failure callbacks print; the present-card ones stay empty because
     * the scan runs with presentCard = false.
     */
    private object ScanPrinter : ScanCallbacks {
        override fun onReaderFound(physicalReader: PhysicalReader) = println("  found ${physicalReader.id} ${physicalReader.name}")
        override fun onReaderLost(physicalReader: PhysicalReader) = println("  lost ${physicalReader.id}")
        override fun onScanFailure(sdkError: SdkError) = println("  scan failure $sdkError")
        override fun onPresentCardStarting(readerId: String, isNoAccess: Boolean, readerName: String, command: String?) {}
        override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: ScanCallbacks.Params) {}
        override fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String?, omTokenId: String?) {}
    }

    /**
     * Helpers that turn the SDK's callbacks into futures and wait for them while time passes as on
     * a phone.
     */
    companion object {
        /** Runs a reader call whose callbacks report success or an error. */
        fun result(start: (ReaderResult) -> Unit): String = await { done -> start(ReaderResult(done)) }

        /**
         * The four reader callback interfaces share this onSuccess and onError shape, so one
         * object serves assignReader, unassignReader, setTxPower and exitConfigMode.
         * CompletableFuture.complete keeps only the first result.
         */
        class ReaderResult(private val done: CompletableFuture<String>) :
            AssignReaderCallbacks, UnassignReaderCallbacks, SetTxPowerCallbacks, ExitConfigModeCallbacks {
            override fun onSuccess() { done.complete("success") }
            override fun onError(sdkError: SdkError) { done.complete("error $sdkError") }
        }

        /** A MobileAccessManager on the application context, registered from an invite and synchronised. */
        fun registeredManager(backend: BackendServer, mobileId: String, role: MobileAccessRole = MobileAccessRole.ACCESS): MobileAccessManager {
            // The key store provider is installed before the manager is built, as AppStart does
            // before starting MainActivity.
            AndroidKeyStoreProvider.install()
            val manager = MobileAccessManager(RuntimeEnvironment.getApplication(), role)
            // A registration error becomes an AssertionError, so await's get() throws and the run
            // stops.
            await<Organisation?> { done ->
                manager.registerMobile(backend.invite(mobileId), object : RegisterCallbacks {
                    override fun onRegister(organisation: Organisation?) { done.complete(organisation) }
                    override fun onError(sdkError: SdkError) { done.completeExceptionally(AssertionError("$sdkError")) }
                })
            }
            // Two synchronise rounds, each awaited before the next starts; either one failing
            // stops the run.
            repeat(2) {
                await<Unit> { done ->
                    manager.synchronize(object : SynchronizeCallbacks {
                        override fun onSuccess() { done.complete(Unit) }
                        override fun onError(sdkError: SdkError) { done.completeExceptionally(AssertionError("$sdkError")) }
                    })
                }
            }
            return manager
        }

        /** Runs an Atlas call and gives its data, or its error. */
        fun <T> api(start: (APICallbacks<T>) -> Unit): String = await { done ->
            start(object : APICallbacks<T> {
                override fun onDataReceived(data: T) { done.complete("$data") }
                override fun onError(sdkError: SdkError) { done.complete("error $sdkError") }
            })
        }

        /** Waits for a callback while time passes as on a phone (AppStart.settle). */
        fun <T> await(start: (CompletableFuture<T>) -> Unit): T {
            // also(start) hands the future to start, which registers the callback that will
            // complete it.
            val result = CompletableFuture<T>().also(start)
            // Waits at most 20 seconds and returns as soon as the future is done.
            AppStart.settle(20_000) { result.isDone }
            // The zero timeout returns at once if the future is done and throws TimeoutException
            // if not; an exceptional completion is rethrown as ExecutionException.
            return result.get(0, TimeUnit.SECONDS)
        }

        /**
         * Adapts the callback to a future; an error becomes an AssertionError, so await stops the
         * run.
         */
        fun organisationsTo(done: CompletableFuture<List<Organisation>>) = object : GetOrganisationsCallbacks {
            override fun onSuccess(organisations: List<Organisation>) { done.complete(organisations) }
            override fun onError(sdkError: SdkError) { done.completeExceptionally(AssertionError("$sdkError")) }
        }

        fun readersTo(done: CompletableFuture<List<Reader>>) = object : GetReadersCallbacks {
            override fun onSuccess(readers: List<Reader>) { done.complete(readers) }
            override fun onError(sdkError: SdkError) { done.completeExceptionally(AssertionError("$sdkError")) }
        }
    }
}
