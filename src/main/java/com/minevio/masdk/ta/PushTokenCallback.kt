/*
 * Receives the result of a push token update and only logs it: success writes a debug line, and
 * failure writes an error line with the SdkError.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

class PushTokenCallback : APICallbacks<Mobile> {

    override fun onDataReceived(data: Mobile) {
        LogUtil.d("[TKH].sdk.TaManager", "Push token updated")
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.TaManager", "Push token update error. $sdkError")
    }
}
