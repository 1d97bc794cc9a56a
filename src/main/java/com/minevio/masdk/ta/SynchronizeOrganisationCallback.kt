package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.OrganisationCallbacks
import kotlin.jvm.internal.Ref

/**
 * A callback for synchronizing an [Organisation].
 *
 * @property maxSyncTimeMillis The max synchronization time in milliseconds.
 * @property metadata The metadata associated with the organisation.
 * @property manager The [TAManager] instance used for synchronization.
 * @property org The [Organisation] to synchronize.
 * @property onFinished The callback that is invoked when the synchronization is finished.
 */
class SynchronizeOrganisationCallback(
    private val maxSyncTimeMillis: Ref.LongRef,
    private val metadata: Ref.ObjectRef<String?>,
    private val manager: TAManager,
    private val org: Organisation,
    private val onFinished: (maxSyncTimeMillis: Long, metadata: String?, sdkError: SdkError?) -> Unit
) : OrganisationCallbacks {

    /**
     * Called when an [Organisation] is fetched.
     *
     * @param organisation The fetched [Organisation].
     */
    override fun onOrganisation(organisation: Organisation) {
        // Fills the refs before any later step runs, because every handler in the chain reads them
        // when it reports.
        maxSyncTimeMillis.element = organisation.maxSyncTimeMillis
        metadata.element = organisation.metadata
        // Starts the chain tokens, then locations, then readers; each step runs only if the
        // previous one reported no error.
        manager.synchronizeTokens(
            org,
            SynchronizeOrganisationTokensHandler(
                manager,
                org,
                onFinished,
                maxSyncTimeMillis,
                metadata
            )
        )
    }

    /**
     * Called when an error occurs.
     *
     * @param sdkError The error that occurred.
     */
    override fun onError(sdkError: SdkError) {
        // The organisation fetch failed, so nothing else is synchronized, and the refs keep
        // whatever they held before.
        onFinished(maxSyncTimeMillis.element, metadata.element, sdkError)
    }
}
