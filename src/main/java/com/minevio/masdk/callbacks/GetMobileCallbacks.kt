/*
 * Listener that receives either an SdkError or a fetched Mobile.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile

interface GetMobileCallbacks {
    fun onError(sdkError: SdkError)
    fun onSuccess(mobile: Mobile)
}
