/*
 * Generic callback pair that delivers either one decoded result or an SdkError.
 */
package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError

/** Internal Callbacks interface . @suppress .*/
interface APICallbacks<in T> {
    fun onDataReceived(data: T)
    fun onError(sdkError: SdkError)
}
