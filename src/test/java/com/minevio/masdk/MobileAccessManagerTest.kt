package com.minevio.masdk

import com.minevio.cosmosaccess.TestApp
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.domain.Organisation
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MobileAccessManagerTest {
    @Test
    fun getOrganisationsReadsTheEmptyDatabase() {
        TestApp.freshDatabase()
        val manager = MobileAccessManager(RuntimeEnvironment.getApplication())
        val result = CompletableFuture<List<Organisation>>()
        manager.getOrganisations(object : GetOrganisationsCallbacks {
            override fun onSuccess(organisations: List<Organisation>) {
                result.complete(organisations)
            }

            override fun onError(sdkError: SdkError) {
                result.completeExceptionally(AssertionError(sdkError.toString()))
            }
        })
        assertEquals(emptyList<Organisation>(), result.get(10, TimeUnit.SECONDS))
    }
}
