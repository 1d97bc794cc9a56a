/*
 * Relays the outcome of a remove-user API call to the caller's callback, logging any error at
 * error level first.
 */
package com.minevio.masdk

import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

internal class MobileAccessManagerRemoveUserCallbacks(private val callback: APICallbacks<Boolean>) :
    APICallbacks<Boolean> {

    override fun onDataReceived(data: Boolean) {
        // The incoming value is not forwarded, so the caller always receives true.
        callback.onDataReceived(true)
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.MAM", "SdkError $sdkError")
        callback.onError(sdkError)
    }
}
