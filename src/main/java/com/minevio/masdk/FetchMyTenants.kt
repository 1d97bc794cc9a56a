/*
 * Gathers tenants and mobile tenants from each organisation whose metadata holds a xenia apiUrl.
 * It appends the mobile tenants into the caller's list, then reports only the tenants that also
 * appear there.
 */
package com.minevio.masdk

import com.google.gson.Gson
import com.minevio.masdk.bouncer.GetMobileTenantsQuery
import com.minevio.masdk.bouncer.GetTenantsQuery
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.Metadata

internal suspend fun MobileAccessManager.fetchMyTenants(
    organisations: List<Organisation>,
    callback: APICallbacks<List<GetTenantsQuery.GetTenant>>, mobileAccessTenants: MutableList<GetMobileTenantsQuery.Tenant>
) {
    LogUtil.e("[ACME].sdk.MAM", "Organizations count ${organisations.size}")
    val tenants = mutableListOf<GetTenantsQuery.GetTenant>()
    organisations.forEachIndexed { _, organisation ->
        val apiUrl = Gson().fromJson(organisation.metadata, Metadata::class.java)?.xenia?.get("apiUrl")
        if (apiUrl != null) {
            tenants.addAll(atlasAPI.getTenants(apiUrl, organisation.mobileId))
            mobileAccessTenants.addAll(atlasAPI.getMobileTenants(apiUrl, organisation.mobileId))
            // Acts as a continue, so the empty-URL log below runs only for skipped organisations.
            return@forEachIndexed
        }
        LogUtil.e("[ACME].sdk.MAM", "ApiUrl of ${organisation.baseUrl} empty")
    }
    // Keep only tenants that also have mobile access
    val filteredTenants = tenants.filter{
        // The list also holds any entries the caller passed in. Example: tenants A and B with
        // mobile tenant A yields only A.
        mobileAccessTenants.map { it.tenantId}.contains(it.tenantId)
    }
    callback.onDataReceived(filteredTenants)
}
