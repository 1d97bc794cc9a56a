/*
 * Two-outcome listener whose error path carries a low-battery flag that defaults to false.
 */
package com.minevio.domsdk.profile.callback

import com.minevio.domsdk.profile.DomManager
import com.minevio.masdk.SdkError

interface GenericCallback {

    fun onSuccess(result: DomManager.AccessGrantedResult)

    fun onError(sdkError: SdkError, isBatteryLow : Boolean = false)
}
