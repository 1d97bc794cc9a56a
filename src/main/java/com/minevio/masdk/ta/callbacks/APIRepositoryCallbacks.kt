package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError

/** Internal Callbacks interface . @suppress .*/
internal interface APIRepositoryCallbacks<in T> {
    /**
     * Called once per page; entries in the list may be null.
     */
    fun onDataReceived(data:List<T?>)
    fun onError(sdkError: SdkError)
    /**
     * Follows the last page only; never called after onError.
     */
    fun onFinished()
}
