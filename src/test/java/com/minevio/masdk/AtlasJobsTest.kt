/*
 * Runs the SDK's manager against a BackendServer whose Atlas part answers tenant, group, visitor
 * and access-event operations, and checks both what the callbacks report and the state the server
 * keeps. Each instance clears the database singleton, sets the default zone to Asia/Tokyo,
 * registers mobile-1 and reads its single organisation's compound key while it is constructed, so
 * every test starts registered. After each test, stop shuts the server and asserts that the zone
 * was left as set. Callback results are compared as the strings that api returns.
 */
package com.minevio.masdk

import com.minevio.cosmosaccess.TestApp
import com.minevio.cosmosaccess.example.SdkExample.Companion.api
import com.minevio.cosmosaccess.example.SdkExample.Companion.await
import com.minevio.cosmosaccess.example.SdkExample.Companion.organisationsTo
import com.minevio.cosmosaccess.example.SdkExample.Companion.registeredManager
import com.minevio.masdk.bouncer.GetCurrentTenantQuery
import com.minevio.masdk.bouncer.GetTenantsQuery
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.UsersGroup
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class AtlasJobsTest {
    /**
     * Initializers and init blocks run in declaration order, so this captures the real default
     * zone before the init block replaces it; stop puts it back.
     */
    private val zone = TimeZone.getDefault()

    init {
        // This must run before registeredManager below, so that registration writes to a new
        // database and not one left by an earlier test.
        TestApp.freshDatabase()
        // A phone outside UTC: no job may change the process's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    }

    private val backend = BackendServer()
    private val manager = registeredManager(backend, "mobile-1")
    /**
     * single() makes construction fail unless the mobile sees exactly one organisation.
     */
    private val key = await<List<Organisation>> { manager.getOrganisations(organisationsTo(it)) }.single().compoundKey

    @After
    fun stop() {
        backend.stop()
        // The zone is read before it is restored, so the assertion sees what the jobs left, and it
        // is restored first so that a failed assertion doesn't leave Tokyo set for later tests.
        val after = TimeZone.getDefault().id
        TimeZone.setDefault(zone)
        assertEquals("Asia/Tokyo", after)
    }

    /**
     * Looks the visitor up in the server's own records by email; single throws if none match or
     * several do.
     */
    private fun visitor(email: String) = backend.atlas.visitors.map { it.asJsonObject }.single { it["email"].asString == email }

    @Test
    fun tenantsAreThoseTheMobileBelongsTo() {
        // getCurrentTenant answers with the first tenant the seed lists for this mobile
        // (Atlas.currentTenant), and a key that names no organisation is reported as
        // INVALID_ORGANISATION.
        assertEquals("[GetTenant(calamityId=cal-1, name=Acme Offices, orgId=org-1, tenantId=Main building)]",
            api<List<GetTenantsQuery.GetTenant>> { manager.getMyTenants(it) })
        assertEquals("GetCurrentTenant(tenantId=Main building, name=Acme Offices)",
            api<GetCurrentTenantQuery.GetCurrentTenant?> { manager.getCurrentTenant(key, it) })
        assertTrue(api<GetCurrentTenantQuery.GetCurrentTenant?> { manager.getCurrentTenant("unknown", it) }.contains("INVALID_ORGANISATION"))
    }

    @Test
    fun managedGroupsAreTheCoContractorGroupsTheMobileManages() {
        // The epoch string must parse to 0 ms even with Tokyo as the default; a parse in local
        // time at UTC+9 would give −32,400,000 ms.
        assertEquals(0L, UsersGroup.awsDateTimeToDate("1970-01-01T00:00:00.000Z")!!.time)
        val groups = api<List<UsersGroup?>?> { manager.getManagedGroups(key, it) }
        // The seeded Board group must not appear, so the result is narrowed to the managed groups
        // rather than all seeded ones.
        assertTrue(groups.contains("groupName=Cleaning crew") && !groups.contains("Board"))
    }

    @Test
    fun usersAreAddedUpdatedAndRemovedInAGroup() {
        // Atlas.setVisitor maps the external reference to a seeded group and creates the visitor
        // if none has the given email.
        val added = api<UsersGroup.GroupMember?> { manager.addUserToGroup(key, "Carl", "ext-cleaning", null, it) }
        assertTrue(added.contains("name=Carl"))
        assertTrue(api<List<UsersGroup?>?> { manager.getManagedGroups(key, it) }.contains("name=Carl"))
        // setVisitor finds the existing visitor by email and overwrites its name, so the server's
        // record shows the new name.
        api<UsersGroup.GroupMember?> { manager.updateUserInGroup(key, "Bobby", "ext-cleaning", null, "bob@example.org", it) }
        assertEquals("Bobby", visitor("bob@example.org")["name"].asString)
        // setVisitor replaces the memberships with the ones sent, so the next check finds the
        // visitor kept but with an empty membership list.
        assertEquals("true", api<Boolean?> { manager.removeUserFromGroup(key, "bob@example.org", "Bobby", "ext-cleaning", null, it) })
        assertEquals(0, visitor("bob@example.org")["visitorGroupMembership"].asJsonArray.size())
    }

    @Test
    fun anErrorsEntryIsAFailure() {
        // A successful read first shows that the failures that follow come from the calls
        // themselves, not from the setup.
        assertTrue(api<UsersGroup.GroupMember?> { manager.getVisitorById(key, "visitor-1", it) }.contains("name=Ann Manager"))
        // No seeded group has the external reference "ext-none", so setVisitor returns null and
        // Atlas answers with an errors entry, which the SDK reports as API_CALL_FAILURE.
        assertTrue(api<UsersGroup.GroupMember?> { manager.addUserToGroup(key, "Dan", "ext-none", null, it) }.contains("API_CALL_FAILURE"))
        // With no server to answer, the callbacks hear of it too.
        backend.stop()
        assertTrue(api<UsersGroup.GroupMember?> { manager.getVisitorById(key, "visitor-1", it) }.contains("API_CALL_FAILURE"))
        assertTrue(api<Boolean?> { manager.removeUserFromGroup(key, "bob@example.org", "Bobby", "ext-cleaning", null, it) }.contains("API_CALL_FAILURE"))
    }

    @Test
    fun domEventsAreQueuedWhileAtlasFailsAndFlushedWithTheNext() {
        // While down is set, the ACCESS_GRANTED event can't be delivered; the one-second sleep
        // lets that attempt happen before the server answers again.
        backend.down = true
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", "0x80", MobileOpCode.ACCESS_GRANTED)
        Thread.sleep(1000)
        backend.down = false
        // Two events in quick succession: the queued one is sent once.
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", null, MobileOpCode.ACCESS_DENIED)
        manager.sendAccessEvent("RD00000001", "tok-1-mobile-1", null, MobileOpCode.ACCESS_DENIED)
        // Atlas.run appends under the same lock from server threads, so reads take it too; sorting
        // makes the check independent of arrival order.
        val sent = { synchronized(backend.atlas.accessEvents) { backend.atlas.accessEvents.map { it["opCode"].asString }.sorted() } }
        // A helper thread polls every 50 ms until three events have arrived and then completes
        // await, which blocks the test until then.
        await<Unit> { done -> Thread { while (sent().size < 3) Thread.sleep(50); done.complete(Unit) }.start() }
        // The extra half second gives any duplicate send time to arrive, so the exact comparison
        // below catches an event delivered twice.
        Thread.sleep(500)
        assertEquals(listOf("ACCESS_DENIED", "ACCESS_DENIED", "ACCESS_GRANTED"), sent())
    }

    @Test
    fun anAtlasMobileKeepsOnlyItsTenantsLocations() {
        // Clears the database again so that the second registration starts from an empty store,
        // not the one the constructor filled.
        TestApp.freshDatabase()
        val atlas = registeredManager(backend, "mobile-1", MobileAccessRole.ATLAS_ACCESS)
        // Reads the stored locations directly from the repository; only the tenant of this mobile,
        // Main building, may remain.
        val locations = runBlocking { atlas.taManager.locationStoreRepository.locations(key) }
        assertEquals(listOf("Main building"), locations.map { it.name })
    }
}
