package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import kotlin.jvm.internal.Ref

/**
 * A handler that is called when the count of synchronized readers is updated.
 *
 * @property lastSdkError The reference to the last SdkError encountered during synchronization.
 * @property count The reference to the current count of synchronized readers.
 * @property onFinished The callback to be invoked when the synchronization is finished.
 */
internal class SynchronizeReadersCountHandler(
    private val lastSdkError: Ref.ObjectRef<SdkError?>,
    private val count: Ref.IntRef,
    private val onFinished: (SdkError?) -> Unit
) : (SdkError?) -> Unit {

    /**
     * Called when the synchronization count is updated.
     *
     * @param element The SdkError if an error occurred during synchronization; otherwise, null.
     */
    override fun invoke(element: SdkError?) {
        // A null result never clears an earlier error, so the last error seen is the one reported.
        if (element != null) {
            lastSdkError.element = element
        }
        count.element -= 1
        // Fires when count reaches zero, after every location has reported; for example, 3
        // locations with one failure report that failure on the third call.
        if (count.element <= 0) {
            if (lastSdkError.element == null) {
                onFinished(null)
            } else {
                onFinished(lastSdkError.element)
            }
        }
    }
}
