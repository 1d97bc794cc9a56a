/*
 * Callback pair that reports either an Organisation or an SdkError to the caller.
 */
package com.minevio.masdk.ta.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation

/** Internal Callbacks interface . @suppress .*/
interface OrganisationCallbacks {
    fun onError(sdkError: SdkError)
    fun onOrganisation(organisation: Organisation)
}
