/*
 * Treats the pair as apiUrl and organisationId, not an API key, and lets atlasAPI report the
 * visitor through the callback.
 */
package com.minevio.masdk

import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.callbacks.APICallbacks

internal suspend fun MobileAccessManager.fetchVisitorById(
    data: Pair<String, String>,
    visitorId: String,
    callback: APICallbacks<UsersGroup.GroupMember>
) {
    val (apiUrl, organisationId) = data
    atlasAPI.getVisitorById(apiUrl, organisationId, visitorId, callback)
}
