/*
 * Tests the manager's work against BackendServer's REST side: readers listed by assign state, EC
 * signatures, token validity, access events held while the server is down, push tokens and key
 * pairs, token paging, and a device JWT that is re-signed after being refused. Each instance
 * clears the database singleton before any manager is built, and each test that needs one
 * registers mobile-1 itself. backend is a var so that the paging test can replace it with a server
 * seeded differently; stop shuts whichever server is current.
 */
package com.minevio.masdk

import com.minevio.cosmosaccess.TestApp
import com.minevio.cosmosaccess.example.SdkExample.Companion.await
import com.minevio.cosmosaccess.example.SdkExample.Companion.readersTo
import com.minevio.cosmosaccess.example.SdkExample.Companion.registeredManager
import com.minevio.masdk.callbacks.TokenValidationCallback
import com.minevio.masdk.domain.MobileResponse
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.enums.AssignType
import com.minevio.masdk.utils.Cryptography
import java.io.File
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class SdkBackendJobsTest {
    init {
        TestApp.freshDatabase()
    }

    private var backend = BackendServer()

    @After
    fun stop() = backend.stop()

    /**
     * Picks the organisation served by this test's server; single throws if none or several have
     * its baseUrl.
     */
    private fun MobileAccessManager.organisation(): Organisation = await<List<Organisation>> { done ->
        getOrganisations(com.minevio.cosmosaccess.example.SdkExample.organisationsTo(done))
    }.single { it.baseUrl == backend.baseUrl }

    /**
     * Turns the three TokenValidationCallback outcomes into strings: the token id, "invalid" (the
     * reason is dropped) or "not exist".
     */
    private fun MobileAccessManager.check(readerId: String): String = await { done ->
        checkReaderToken(readerId, false, object : TokenValidationCallback {
            override fun notExist() { done.complete("not exist") }
            override fun onError(reason: String) { done.complete("invalid") }
            override fun onSuccess(token: Token) { done.complete(token.id) }
        })
    }

    @Test
    fun readersAreListedByAssignState() {
        val manager = registeredManager(backend, "mobile-1")
        // Queries every AssignType in turn, keyed by type; the organisation is fetched again for
        // each query.
        val readers = AssignType.values().associateWith { type ->
            await<List<Reader>> { done -> manager.getReaders(manager.organisation(), type, readersTo(done)) }.map { it.id }
        }
        assertEquals(listOf("RD00000001", "11223344"), readers[AssignType.READERS_TO_ASSIGN])
        assertEquals(listOf("RD00000003"), readers[AssignType.READERS_TO_UNASSIGN])
        assertEquals(listOf("RD00000002"), readers[AssignType.READERS_TO_CONFIGURE])
    }

    @Test
    fun signaturesVerifyWhateverTheLengthOfRAndS() {
        // A new P-256 key pair is generated for each run.
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        // About one signature in 256 has an s shorter than 32 bytes.
        val failed = (1..2000).count { i ->
            val message = "message $i".toByteArray()
            !Cryptography.verifyMessage(message, Cryptography.createSignature(message, keys.private), keys.public)
        }
        assertEquals(0, failed)
        // An Xsalsa built with null must reject these values by returning false, not by throwing.
        assertFalse(com.minevio.masdk.utils.Xsalsa(null).verifySignature("00", "00", "00"))
    }

    @Test
    fun onlyTokensValidNowCount() {
        val manager = registeredManager(backend, "mobile-1")
        // Three outcomes: a reader with a token valid now gives its id, a reader whose token
        // exists but isn't valid now gives "invalid", and an unknown reader gives "not exist".
        assertEquals("tok-1-mobile-1", manager.check("RD00000001"))
        assertEquals("invalid", manager.check("RD00000003"))
        assertEquals("not exist", manager.check("RD99999999"))
        runBlocking {
            // For the same reader, the toggle-token lookup returns a different token from the one
            // checkReaderToken returned.
            assertEquals("tok-5-mobile-1", manager.getValidToggleToken("RD00000001")?.id)
            assertEquals("tok-4-mobile-1", manager.getInvalidToken("RD00000003")?.id)
            assertTrue(manager.hasToggleToken())
        }
    }

    @Test
    fun accessEventsReachTheBackendOnceEvenAfterItWasDown() {
        val manager = registeredManager(backend, "mobile-1")
        val zone = TimeZone.getDefault()
        // Tokyo is the default only while the first event is sent, to show that sendAccessEvent
        // leaves the process's zone unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        backend.down = true
        // The cast selects the MobileResponse overload of sendAccessEvent for the null argument.
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", "0x80", null as MobileResponse?)
        // The zone is read before it is restored, and restored before the assertion, so a failure
        // can't leak Tokyo into other tests.
        val after = TimeZone.getDefault().id
        TimeZone.setDefault(zone)
        assertEquals("Asia/Tokyo", after)
        Thread.sleep(500)
        backend.down = false
        manager.sendAccessEvent("RD00000002", "tok-2-mobile-1", null, MobileResponse.NO_RESPONSE_FROM_LOCK)
        // The server fills events from its own threads, so reads take its lock; sorting removes
        // arrival order from the check.
        val sent = { synchronized(backend.events) { backend.events.values.map { it["readerEvent"].asJsonObject["readerId"].asString }.sorted() } }
        // Polls every 50 ms until both events have arrived; the first can only arrive after down
        // is cleared, so it must have been held and sent again.
        assertTrue(await<Boolean> { done -> Thread { while (sent().size < 2) Thread.sleep(50); done.complete(true) }.start() })
        // The half-second wait gives a duplicate send time to show up before the exact comparison.
        Thread.sleep(500)
        assertEquals(listOf("RD00000001", "RD00000002"), sent())
    }

    @Test
    fun pushTokenAndMobileKeysAreKept() {
        val manager = registeredManager(backend, "mobile-1")
        manager.registerPushToken("push-1")
        // Polls the server's record of the mobile every 50 ms until it holds a push token, rather
        // than checking only once.
        assertTrue(await<Boolean> { done -> Thread { while (!backend.mobiles["mobile-1"]!!.has("pushToken")) Thread.sleep(50); done.complete(true) }.start() })
        assertEquals("push-1", backend.mobiles["mobile-1"]!!["pushToken"].asString)
        assertEquals(32, manager.getMobileKeyPair().pubkey.size)
        manager.clearMobileKeyPair()
        // After clearing, getMobileKeyPair may either throw or return null; runCatching turns both
        // into null.
        assertNull(runCatching { manager.getMobileKeyPair() }.getOrNull())
    }

    @Test
    fun tokensArriveInPagesOf250() {
        // The default server is stopped first so that only the server with the custom seed runs.
        backend.stop()
        // Puts 260 token objects at the start of the seed's tokens array; each ends with a comma
        // so the seeded tokens still follow, and %03d gives ids bulk-001 to bulk-260.
        val seed = File("stubs/backend/seed.json").readText().replace(
            "\"tokens\": [",
            "\"tokens\": [" + (1..260).joinToString("") {
                "{\"id\": \"bulk-%03d\", \"readerId\": \"RD00000002\", \"command\": \"LOG\", \"interaction\": \"MANUAL\"},".format(it)
            }
        )
        backend = BackendServer(File.createTempFile("seed", ".json").apply { writeText(seed) })
        val manager = registeredManager(backend, "mobile-1")
        val stored = runBlocking { manager.taManager.tokenStoreRepository.tokens(manager.organisation().compoundKey) }
        // 260 is more than one page of 250 (for example 250 then 10), so storing all 260 shows
        // that a later page was fetched.
        assertEquals(260, stored.count { it.id.startsWith("bulk-") })
    }

    @Test
    fun aRefusedDeviceJwtIsSignedAgain() {
        // With two refusals set up, registration must still succeed, and the server records the
        // first two retries as "1" and "2".
        backend.refuseNext = 2
        val manager = registeredManager(backend, "mobile-1")
        assertEquals(listOf("1", "2"), backend.retries.take(2))
        assertNotNull(manager.getReader("RD00000001"))
    }
}
