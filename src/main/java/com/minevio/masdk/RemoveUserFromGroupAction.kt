/*
 * Holds every argument for one remove-user-from-group request and sends it to manager.atlasAPI
 * when execute runs.
 */
package com.minevio.masdk

import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.util.Date

/**
 * data holds the API URL first and the mobile id second.
 */
internal class RemoveUserFromGroupAction(
    private val manager: MobileAccessManager,
    private val data: Pair<String, String>,
    private val email: String,
    private val username: String,
    private val groupRef: String,
    private val expirationDate: Date?,
    private val callback: APICallbacks<Boolean>
) {
    /**
     * Suspends for the removeUserFromGroup call, and the log line is written before the call is
     * made.
     */
    internal suspend fun execute() {
        LogUtil.d(
            "[TKH].sdk.MAM",
            "Calling removeUserFromGroup email:$email userName:$username groupRef:$groupRef"
        )
        // The caller's callback is wrapped, so errors are logged and any success reaches the
        // caller as true.
        manager.atlasAPI.removeUserFromGroup(
            apiUrl = data.first,
            mobileId = data.second,
            email = email,
            username = username,
            groupRef = groupRef,
            expirationDate = expirationDate,
            callback = MobileAccessManagerRemoveUserCallbacks(callback)
        )
    }
}
