package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation

/**
 * Both parameters are nullable, so handlers must cope with a null organisation or error.
 */
interface RegisterCallbacks {
    fun onRegister(organisation: Organisation?)

    fun onError(sdkError: SdkError?)
}
