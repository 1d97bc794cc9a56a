/*
 * Fills the LogUtil identifiers from the fetched organisations. On failure it only logs and leaves
 * them as they were.
 */
package com.minevio.masdk

import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.LogUtil

internal class MobileAccessManagerUpdateLogUtilCallbacks() : GetOrganisationsCallbacks {
    override fun onSuccess(organisations: List<Organisation>) {
        // Ids are joined with hyphens in list order; for example, organisations with mobile ids m1
        // and m2 give m1-m2. Both fields follow the same order.
        LogUtil.mobileId = organisations.joinToString("-") { it.mobileId }
        LogUtil.organisationId = organisations.joinToString("-") { it.id }
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.d(
            "[TKH].sdk.MAM",
            "Cannot get organisations during initialization"
        )
    }
}
