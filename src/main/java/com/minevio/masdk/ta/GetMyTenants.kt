/*
 * Fetches the tenants of the organisation's mobile from the given API URL and appends them to the
 * caller's list. It then reports either the tenant IDs or a synchronization failure through the
 * callback. Because the list belongs to the caller, any tenants already in it are reported too.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.GetMobileTenantsQuery
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

suspend fun getMyTenants(
    taManager: TAManager,
    apiUrl: String?,
    mobileTenants: MutableList<GetMobileTenantsQuery.Tenant>,
    organisation: Organisation,
    callback: APICallbacks<List<String>>
) {
    apiUrl?.takeIf { it.isNotEmpty() }?.let {
        taManager.atlasAPI.getMobileTenants(
            it,
            organisation.mobileId
        ).also {
            mobileTenants.addAll(it)
        }
        LogUtil.d("[TKH].sdk.TaManager", "MobileTenants $mobileTenants")
    }

    // A null or empty URL skips the fetch entirely, and an empty list after fetching also ends in
    // the error path.
    if (apiUrl.isNullOrEmpty() || mobileTenants.isEmpty())  {
        LogUtil.e(
            "[TKH].sdk.TaManager",
            "ApiUrl of ${organisation.baseUrl} or tenants list empty"
        )
        callback.onError(
            SdkError(
                statusCode = SdkError.StatusCode.SYNCHRONIZATION_FAILURE,
                message = "Can't fetch tenants"
            )
        )
    } else {
        callback.onDataReceived(mobileTenants.map { it.tenantId })
    }
}
