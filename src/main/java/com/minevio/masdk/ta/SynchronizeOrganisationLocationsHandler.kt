package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Organisation
import kotlin.jvm.internal.Ref

/**
 * A handler that is called when the synchronization of an Organisation's locations is finished.
 *
 * @property manager The TAManager instance for synchronizing the Organisation.
 * @property org The Organisation to be synchronized.
 * @property onFinished The callback to be invoked when the synchronization is finished.
 * @property maxSyncTimeMillis The maximum synchronization time in milliseconds.
 * @property metadata The metadata associated with the Organisation.
 */
internal class SynchronizeOrganisationLocationsHandler(
    private val manager: TAManager,
    private val org: Organisation,
    private val onFinished: (Long, String?, SdkError?) -> Unit,
    private val maxSyncTimeMillis: Ref.LongRef,
    private val metadata: Ref.ObjectRef<String?>
) : (SdkError?, MutableList<Location>) -> Unit {

    /**
     * Called when the synchronization of the Organisation's locations is finished.
     *
     * @param e The SdkError if an error occurred during synchronization; otherwise, null.
     * @param locations The list of synchronized Location instances.
     */
    override fun invoke(e: SdkError?, locations: MutableList<Location>) {
        // Readers are synchronized only after the location step succeeds, and they use the location
        // list it reported, which may have been narrowed by name.
        if (e == null) {
            manager.synchronizeReaders(
                org,
                locations,
                SynchronizeOrganisationFinishedHandler(onFinished, maxSyncTimeMillis, metadata)
            )
        } else {
            // An error stops the chain: readers are not synchronized, and the caller gets the
            // current ref values with the error.
            onFinished(maxSyncTimeMillis.element, metadata.element, e)
        }
    }
}
