/*
 * Persists the organisation tied to a request that returns a Mobile. On success, the stored copy
 * takes its XSalsa key and register time from the response. Each save is launched on the manager's
 * coroutine scope, so it may finish after the callback returns.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import kotlinx.coroutines.launch

internal class OrganisationTimeCallbacks(
    private val organisation: Organisation,
    private val manager: TAManager
) : APICallbacks<Mobile> {
    override fun onDataReceived(mobile: Mobile) {
        val timeModified = mobile.modified
        val publicKeyXSalsa = mobile.publicKeyXSalsa
        // Only the mobile's XSalsa key and its modified time (the register time) come from the
        // response; every other field stays as passed in.
        val orgToSave = organisation.copy(
            publicKeyXSalsaMobile = publicKeyXSalsa,
            registerTime = timeModified
        )
        // The copy is built before launching, so the coroutine only logs and writes.
        manager.scope.launch {
            LogUtil.d(
                "[TKH].sdk.TaManager", "update register time / Xsalsa "
                        + organisation.baseUrl + " " + mobile.modified
            )
            manager.organisationRepository.save(orgToSave)
        }
    }

    /**
     * An error writes the organisation as passed in, without the response's key or time.
     */
    override fun onError(sdkError: SdkError) {
        manager.scope.launch {
            manager.organisationRepository.save(organisation)
        }
    }
}
