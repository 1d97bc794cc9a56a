/*
 * Splits the pair into URL and key and lets atlasAPI.getCurrentTenant answer through the given
 * callback.
 */
package com.minevio.masdk

import com.minevio.masdk.bouncer.GetCurrentTenantQuery
import com.minevio.masdk.ta.callbacks.APICallbacks

internal suspend fun MobileAccessManager.fetchCurrentTenant(
    data: Pair<String, String>,
    callback: APICallbacks<GetCurrentTenantQuery.GetCurrentTenant?>
) {
    val (apiUrl, apiKey) = data
    atlasAPI.getCurrentTenant(apiUrl, apiKey, callback)
}
