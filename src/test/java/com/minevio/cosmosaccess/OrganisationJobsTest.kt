/*
 * Robolectric tests of organisation handling: registration by invite, synchronisation of tokens
 * and readers, the sync-time window, deleted and removed mobiles, and the hourly synchronisation
 * worker. Tests register mobiles against the TestApp backend and call channel methods. They check
 * the stored organisations JSON and the static MainActivity state, and they change backend flags
 * such as trash and down to steer outcomes.
 */
package com.minevio.cosmosaccess

import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.minevio.cosmosaccess.sdk.SynchronizationWorker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganisationJobsTest {
    private val app = TestApp()

    /** The organisations of this test's backend in a reply of the organisations JSON. */
    private fun organisations(reply: String): List<JsonObject> =
        Gson().fromJson(reply.removePrefix("success "), JsonObject::class.java)["organizations"].asJsonArray
            .map { it.asJsonObject }.filter { it["baseUrl"].asString == app.backend.baseUrl }

    /**
     * Reads the organisations with isOffline true, meaning the stored list as this test defines
     * it.
     */
    private fun stored() = organisations(app.call("getOrganizations", mapOf("isOffline" to true)))

    @Test
    fun registerMobileNamesTheOrganisationOrExplainsTheRefusal() {
        assertTrue(app.register("mobile-1").contains("Successfully registered to organization: Example Office"))
        // Calling registerMobile with no inviteURL is rejected with error 404.
        assertTrue(app.call("registerMobile", mapOf()).startsWith("error 404"))
        // The invite's last four characters are replaced, so registration fails at the API call
        // and stores nothing.
        val forged = app.backend.invite("mobile-2").dropLast(4) + "AAAA"
        assertTrue(app.call("registerMobile", mapOf("inviteURL" to forged)).contains("API_CALL_FAILURE"))
        assertEquals(listOf("mobile-1"), stored().map { it["mobileId"].asString })
    }

    @Test
    fun synchronizeStoresTokensReadersAndTheSyncTime() {
        app.register("mobile-1")
        app.call("synchronize", mapOf("force" to true))
        // The sync is considered stored once the organisation has a lastSyncTime. The readers are
        // then looked up by id and by serial number.
        assertTrue(app.until { stored().single().has("lastSyncTime") })
        val manager = MainActivity.mobileAccessManager!!
        assertEquals("Server room", manager.getReader("RD00000002")?.name)
        assertEquals("RD00000003", manager.getReaderBySerialNumber("SN0003")?.id)
        assertTrue(MainActivity.isSynchronized())
    }

    @Test
    fun theSyncWindowIsEightHours() {
        val format = SimpleDateFormat(MainActivity.DATE_PATTERN)
        // 7 × 3 600 000 ms is seven hours ago, which is inside the eight-hour window. commit()
        // writes synchronously, so the value is present before isSynchronized reads it.
        MainActivity.sharedPref!!.edit().putString(MainActivity.LAST_SYNC_KEY, format.format(Date(System.currentTimeMillis() - 7 * 3_600_000L))).commit()
        assertTrue(MainActivity.isSynchronized())
        // Nine hours ago is outside the window, so the app counts as not synchronised.
        MainActivity.sharedPref!!.edit().putString(MainActivity.LAST_SYNC_KEY, format.format(Date(System.currentTimeMillis() - 9 * 3_600_000L))).commit()
        assertFalse(MainActivity.isSynchronized())
    }

    @Test
    fun aMobileTheBackendTrashedIsListedAsDeleted() {
        app.register("mobile-1")
        app.register("mobile-2")
        // Only the backend marks mobile-2 as trash. It must still be listed as deleted, while
        // mobile-1 is not.
        app.backend.mobiles["mobile-2"]!!.addProperty("trash", true)
        val deleted = organisations(app.call("getDeletedOrganizations"))
        assertEquals(listOf("mobile-2"), deleted.map { it["mobileId"].asString })
    }

    @Test
    fun removeOrganisationTrashesTheMobileAtTheBackendEvenAfterAFailure() {
        app.register("mobile-1")
        app.register("mobile-2")
        app.backend.down = true
        // Removing an unknown mobile returns false.
        assertEquals("success false", app.call("removeOrganisation", mapOf("baseUrl" to app.backend.baseUrl, "mobileId" to "mobile-9")))
        // Removing mobile-2 succeeds locally and returns true even while the backend is down.
        assertEquals("success true", app.call("removeOrganisation", mapOf("baseUrl" to app.backend.baseUrl, "mobileId" to "mobile-2")))
        assertEquals(listOf("mobile-1"), stored().map { it["mobileId"].asString })
        // The has check comes first because the trash field may be missing altogether.
        assertFalse(app.backend.mobiles["mobile-2"]!!.has("trash") && app.backend.mobiles["mobile-2"]!!["trash"].asBoolean)
        app.backend.down = false
        app.call("synchronize", mapOf("force" to true))
        // Once the backend is back, a forced synchronise must deliver the trash that failed
        // earlier.
        assertTrue(app.until { app.backend.mobiles["mobile-2"]!!["trash"].asBoolean })
    }

    @Test
    fun theHourlyWorkerIsEnqueuedAndSynchronizes() {
        val work = WorkManager.getInstance(app.activity).getWorkInfosForUniqueWork(MainActivity.WORKER_NAME).get()
        // The unique worker is enqueued once at app start.
        assertEquals(1, work.size)
        app.register("mobile-1")
        // Runs the worker directly instead of waiting for its schedule.
        TestListenableWorkerBuilder<SynchronizationWorker>(app.activity).build().startWork().get()
        assertTrue(app.until { stored().single().has("lastSyncTime") })
        // Started before the app has made its manager, the worker still ends.
        val manager = MainActivity.mobileAccessManager
        MainActivity.mobileAccessManager = null
        // Clearing the last sync time makes the worker attempt a sync again, even though no
        // manager exists.
        MainActivity.sharedPref!!.edit().remove(MainActivity.LAST_SYNC_KEY).commit()
        Executors.newSingleThreadExecutor().submit<Any> {
            TestListenableWorkerBuilder<SynchronizationWorker>(app.activity).build().startWork().get()
        }.get(10, TimeUnit.SECONDS)
        // Restores the static manager so later code finds it as it was.
        MainActivity.mobileAccessManager = manager
    }
}
