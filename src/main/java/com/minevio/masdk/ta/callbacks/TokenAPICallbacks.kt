/*
 * Internal callback pair that receives either a raw TokenDataObject response or an SdkError.
 */
package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.ta.api.dataobjects.TokenDataObject

/** Internal Callbacks interface . @suppress .*/
internal interface TokenAPICallbacks {
    fun onTokenResponse(tokenDataObject:TokenDataObject)
    fun onError(sdkError: SdkError)
}
