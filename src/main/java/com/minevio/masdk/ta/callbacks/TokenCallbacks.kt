/*
 * Internal callbacks that deliver lists of Token, an SdkError, or a completion signal through
 * onFinished.
 */
package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Token

/** Internal Callbacks interface . @suppress .*/
internal interface TokenCallbacks {
    fun onTokensReceived(tokens:ArrayList<Token>)
    fun onError(sdkError: SdkError)
    fun onFinished()
}
