/*
 * Callback pair that reports a public key string on success, or an SdkError.
 */
package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError

/** Internal Callbacks interface . @suppress .*/
interface KeyExchangeCallbacks {
    fun onSuccess(publicKey: String)
    fun onError(sdkError: SdkError)
}
