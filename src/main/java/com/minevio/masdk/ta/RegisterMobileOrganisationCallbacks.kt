/*
 * Completes a mobile's registration once the organisation details have been fetched. The raw
 * organisation is merged with the fetched fields, inserted into the repository in the background,
 * and handed to the register callbacks. Errors are logged and forwarded unchanged.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.OrganisationCallbacks
import com.minevio.masdk.utils.LogUtil
import kotlinx.coroutines.launch

class RegisterMobileOrganisationCallbacks(
    private val organisationRawObject: Organisation,
    private val mobile: Mobile,
    private val taManager: TAManager,
    private val registerCallbacks: RegisterCallbacks
) : OrganisationCallbacks {
    override fun onOrganisation(organisationObject: Organisation) {
        // Keeps the raw organisation's own fields. Name, keys, sync limit and metadata come from
        // the fetched object, and the register time is the mobile's modified time.
        val organisation = organisationRawObject
            .copy(
                name = organisationObject.name,
                publicKey = organisationObject.publicKey,
                publicKeyXSalsa = organisationObject.publicKeyXSalsa,
                maxSyncTimeMillis = organisationObject.maxSyncTimeMillis,
                registerTime = mobile.modified,
                metadata = organisationObject.metadata
            )
        // The insert is launched in the manager's scope and not awaited, so onRegister below can
        // run before the organisation has been stored.
        taManager.scope.launch {
            taManager.organisationRepository.insert(organisation)
        }
        registerCallbacks.onRegister(organisation)
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.TaManager", sdkError.toString())
        registerCallbacks.onError(sdkError)
    }
}
