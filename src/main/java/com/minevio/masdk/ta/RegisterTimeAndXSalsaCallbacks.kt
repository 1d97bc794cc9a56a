/*
 * Logs the outcome of an XSalsa update for one organisation. On success or error alike, it then
 * calls the manager's updateOrganisationTime with that organisation. The received Mobile is never
 * read.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

internal class RegisterTimeAndXSalsaCallbacks(
    private val organisation: Organisation, private val manager: TAManager
) : APICallbacks<Mobile> {
    override fun onDataReceived(data: Mobile) {
        LogUtil.d(
            "[TKH].sdk.TaManager",
            "Organisations " + organisation.name + " Xsalsa updated successfully"
        )
        manager.updateOrganisationTime(organisation)
    }

    /**
     * A failed update does not stop the chain, so the organisation time update still runs.
     */
    override fun onError(sdkError: SdkError) {
        LogUtil.d(
            "[TKH].sdk.TaManager",
            "Organisations " + organisation.name + " update Xsalsa error"
        )
        manager.updateOrganisationTime(organisation)
    }
}
