/*
 * Continues registration once the mobile has been fetched. The returned mobile, the new
 * organisation, the manager and registerCallbacks go to a RegisterMobileOrganisationCallbacks,
 * which receives the result of getOrganisation. A failed fetch ends the chain here: it is logged
 * and forwarded to registerCallbacks.onError.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.GetMobileCallbacks
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.repositories.organisation.OrganisationAPI
import com.minevio.masdk.utils.LogUtil

internal class RegisterMobileCallback(
    private val organisationAPI: OrganisationAPI,
    private val newOrganisation: Organisation,
    private val manager: TAManager,
    private val registerCallbacks: RegisterCallbacks
) : GetMobileCallbacks {

    override fun onSuccess(mobile: Mobile) {
        organisationAPI.getOrganisation(
            RegisterMobileOrganisationCallbacks(newOrganisation, mobile, manager, registerCallbacks))
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.TaManager", sdkError.toString())
        registerCallbacks.onError(sdkError)
    }
}
