/*
 * Reads the groups for the EXTERNAL_GROUP_USER_MANAGER role from the pair's URL using its key.
 */
package com.minevio.masdk

import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.callbacks.APICallbacks

internal suspend fun MobileAccessManager.fetchManagedGroups(
    data: Pair<String, String>,
    callback: APICallbacks<List<UsersGroup>>
) {
    val (apiUrl, apiKey) = data
    val role = listOf(Role.EXTERNAL_GROUP_USER_MANAGER)
    val groups = atlasAPI.getGroups(apiUrl, apiKey, role)
    // onError is never called here; anything getGroups throws ends this function before the
    // callback runs.
    callback.onDataReceived(groups)
}
