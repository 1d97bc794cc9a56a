/*
 * Receives the result of a mobile lookup and passes a copy of the given organisation to the task
 * in either case. On success the copy carries the mobile's trash flag; on failure it carries the
 * current time and the error message.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.util.Date

internal class CheckTrashedMobileCallbacks(
    private val task: (Organisation) -> Unit,
    private val orgToSave: Organisation
) : APICallbacks<Mobile> {
    override fun onDataReceived(data: Mobile) {
        LogUtil.d("[TKH].sdk.TaManager", "isMobileTrashed: id:${data.id} trash:${data.trash}")
        task.invoke(orgToSave.copy(isMobileTrashed = data.trash))
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.TaManager", "Error getting mobile during synchronization $sdkError")
        // Falls back to the error's string form when it carries no message.
        task.invoke(orgToSave.copy(lastErrorTime = Date(), errorMessage = sdkError.message ?: "$sdkError"))
    }
}
