/*
 * Handles the reply to resending one queued event, updating that entry through eventQueueService.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Event
import com.minevio.masdk.domain.EventQueue
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

import java.util.Date

class ResendEventCallback(
    private val queue: EventQueue,
    private val manager: TAManager
) : APICallbacks<Event> {

    override fun onDataReceived(data: Event) {
        LogUtil.i("[TKH].sdk.TaManager", "Access Event sent successfully. Reader: [${queue.event.readerEvent?.readerId}] [${queue.event.deduplicationGuid}]  returnedId: [${data.id}]")
        // Only a confirmed send removes the entry from the queue.
        manager.eventQueueService.delete(queue)
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[TKH].sdk.TaManager", "Send Access Event failed. Reader: [${queue.event.readerEvent?.readerId}] [${queue.event.deduplicationGuid}] Error: $sdkError")
        // On failure the entry is saved rather than deleted, so it stays queued with the time of
        // this attempt and the error text recorded on it.
        queue.lastAttempt = Date()
        queue.lastError = sdkError.toString()
        manager.eventQueueService.save(queue)
    }
}
