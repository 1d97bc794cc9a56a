/*
 * Listener that receives an SdkError, or on success a List of Organisation objects.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation

interface GetOrganisationsCallbacks {
    fun onError(sdkError: SdkError)
    fun onSuccess(organisations: List<Organisation>)
}
