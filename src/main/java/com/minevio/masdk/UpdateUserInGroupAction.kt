/*
 * Holds the arguments for one change to a user's group membership and sends them to
 * manager.atlasAPI.mutateUserInGroup when execute runs.
 */
package com.minevio.masdk

import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.callbacks.APICallbacks
import java.util.Date

class UpdateUserInGroupAction(
    private val manager: MobileAccessManager,
    private val data: Pair<String, String>,
    private val username: String,
    private val groupRef: String,
    private val expirationDate: Date?,
    private val email: String,
    private val callback: APICallbacks<UsersGroup.GroupMember>
) {
    /**
     * Unlike the remove action, the caller's callback is passed straight through without a logging
     * wrapper. It receives the GroupMember result and any error just as the API delivers them.
     */
    suspend fun execute() {
        // data.first is the API URL and data.second is the mobile id.
        manager.atlasAPI.mutateUserInGroup(
            apiUrl = data.first,
            mobileId = data.second,
            username = username,
            groupRef = groupRef,
            expirationDate = expirationDate,
            email = email,
            callback = callback
        )
    }
}
