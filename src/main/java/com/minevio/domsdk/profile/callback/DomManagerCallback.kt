/*
 * Listener for access outcomes: a plain response, a grant with its result, a denial with a reason
 * and low-battery flag, or an SdkError.
 */
package com.minevio.domsdk.profile.callback

import com.minevio.domsdk.profile.DomManager
import com.minevio.masdk.SdkError

interface DomManagerCallback {

    fun onResponse(response:String)

    fun onAccessGranted(response:String, result : DomManager.AccessGrantedResult)

    fun onAccessDenied(response:String, reason:String, isBatteryLow: Boolean )

    fun onError(error: SdkError, readerId: String?, tokenId: String?, response: String)
}
