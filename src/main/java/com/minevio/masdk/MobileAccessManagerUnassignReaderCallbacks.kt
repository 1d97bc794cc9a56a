/*
 * Adapts the TrashReaderCallbacks outcome of unassigning a reader to the caller's
 * UnassignReaderCallbacks, logging each outcome at info level before forwarding it.
 */
package com.minevio.masdk

import com.minevio.masdk.callbacks.TrashReaderCallbacks
import com.minevio.masdk.callbacks.UnassignReaderCallbacks
import com.minevio.masdk.utils.LogUtil

class MobileAccessManagerUnassignReaderCallbacks(
    private val unassignReaderCallbacks: UnassignReaderCallbacks
) : TrashReaderCallbacks {
    override fun onSuccess() {
        LogUtil.i(
            "[TKH].sdk.MAM",
            "Unassigning TA reader success"
        )
        unassignReaderCallbacks.onSuccess()
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.i(
            "[TKH].sdk.MAM",
            "Unassigning TA reader error: $sdkError"
        )
        // The same SdkError instance reaches the caller after being written into the log message.
        unassignReaderCallbacks.onError(sdkError)
    }
}
