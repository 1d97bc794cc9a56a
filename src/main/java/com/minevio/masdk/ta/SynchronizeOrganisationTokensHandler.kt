package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation
import kotlin.jvm.internal.Ref

/**
 * A handler that is called when the synchronization of an Organisation's tokens is finished.
 *
 * @property manager The TAManager instance for synchronizing the Organisation.
 * @property org The Organisation to be synchronized.
 * @property onFinished The callback to be invoked when the synchronization is finished.
 * @property maxSyncTimeMillis The maximum synchronization time in milliseconds.
 * @property metadata The metadata associated with the Organisation.
 */
internal class SynchronizeOrganisationTokensHandler(
    private val manager: TAManager,
    private val org: Organisation,
    private val onFinished: (Long, String?, SdkError?) -> Unit,
    private val maxSyncTimeMillis: Ref.LongRef,
    private val metadata: Ref.ObjectRef<String?>
) : (SdkError?) -> Unit {

    /**
     * Called when the synchronization of the Organisation's tokens is finished.
     *
     * @param e The SdkError if an error occurred during synchronization; otherwise, null.
     */
    override fun invoke(e: SdkError?) {
        // Tokens succeeded, so locations come next; the same refs are passed on so every later
        // step reports the organisation's values.
        if (e == null) {
            manager.synchronizeLocations(
                org,
                SynchronizeOrganisationLocationsHandler(
                    manager,
                    org,
                    onFinished,
                    maxSyncTimeMillis,
                    metadata
                )
            )
        } else {
            // A token failure ends the chain without synchronizing locations or readers.
            onFinished(maxSyncTimeMillis.element, metadata.element, e)
        }
    }
}
