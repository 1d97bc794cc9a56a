package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import kotlin.jvm.internal.Ref

/**
 * A handler that is called when the synchronization of an Organisation is finished.
 *
 * @property onFinished The callback to be invoked when the synchronization is finished.
 * @property maxSyncTimeMillis The maximum synchronization time in milliseconds.
 * @property metadata The metadata associated with the Organisation.
 */
internal class SynchronizeOrganisationFinishedHandler(
    private val onFinished: (Long, String?, SdkError?) -> Unit,
    private val maxSyncTimeMillis: Ref.LongRef,
    private val metadata: Ref.ObjectRef<String?>
) : (SdkError?) -> Unit {

    /**
     * Called when the synchronization is finished.
     *
     * @param e The SdkError if an error occurred during synchronization; otherwise, null.
     */
    override fun invoke(e: SdkError?) {
        // Reads the shared refs at call time, so it reports the values
        // SynchronizeOrganisationCallback stored from the fetched organisation, not those at
        // construction.
        onFinished(maxSyncTimeMillis.element, metadata.element, e)
    }
}
