/*
 * Wraps an app-supplied RegisterCallbacks. Each result goes first to the wrapped callback and is
 * then logged with a registration event id.
 */
package com.minevio.masdk

import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil

class MobileAccessManagerRegisterCallbacks(
    private val registerCallbacks: RegisterCallbacks,
    private val manager: MobileAccessManager
) : RegisterCallbacks {
    override fun onRegister(organisation: Organisation?) {
        registerCallbacks.onRegister(organisation)
        // Only the success path refreshes the log identifiers, and it does so after the caller has
        // been told. If organisation is null, the message shows null for both ids.
        manager.updateLogUtilData()
        LogUtil.d(
            "[TKH].sdk.MAM",
            "registerMobile success mobile:${organisation?.mobileId} orgId:${organisation?.id}",
            eventId = EventID.REGISTRATION_SUCCESS
        )
    }

    override fun onError(sdkError: SdkError) {
        registerCallbacks.onError(sdkError)
        LogUtil.d(
            "[TKH].sdk.MAM",
            "registerMobile error ${sdkError.message}",
            eventId = EventID.REGISTRATION_FAILED
        )
    }
}
