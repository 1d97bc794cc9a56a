package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError

/** Internal Callbacks interface . @suppress .*/
interface APIRepositoryCallbacks<in T> {
    /**
     * Called once per page.
     */
    fun onDataReceived(data:List<T>)
    fun onError(sdkError: SdkError)
    /**
     * Follows the last page only; never called after onError.
     */
    fun onFinished()
}
