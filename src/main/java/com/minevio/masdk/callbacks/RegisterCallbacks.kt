package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation

/**
 * The organisation is nullable, so handlers must cope with a null organisation.
 */
interface RegisterCallbacks {
    fun onRegister(organisation: Organisation?)

    fun onError(sdkError: SdkError)
}
