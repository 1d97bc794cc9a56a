/*
 * Wraps an event-queue DAO so stored events can be read, saved, deleted and pruned. Reads and
 * pruning suspend on the caller's coroutine. Save and delete are launched on a private IO scope,
 * so they return before the write happens and callers cannot await or order them.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.database.dao.EventQueueDao
import com.minevio.masdk.domain.EventQueue
import com.minevio.masdk.utils.LogUtil
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EventQueueService(private val db: EventQueueDao) {
    /**
     * SupervisorJob keeps one failed write from cancelling the scope's other launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun getAll(): List<EventQueue> {
        return db.getAll()
    }

    fun save(eventQueue: EventQueue) {
        scope.launch {
            db.save(eventQueue)
        }
    }

    fun delete(eventQueue: EventQueue) {
        scope.launch {
            db.delete(eventQueue)
        }
    }

    suspend fun removeOutdated() {
        val c = Calendar.getInstance()
        // The cutoff is now minus seven days; for example, at noon on the 10th it is noon on the
        // 3rd, and older events are deleted.
        c.add(Calendar.DATE, -DAYS_TO_KEEP)
        LogUtil.d(TAG, "Removing events older than ${c.time}")
        val afterTimestamp = c.time.time
        db.deleteOlderThan(afterTimestamp)
    }

    companion object {
        private const val TAG = "[TKH].sdk.TaManager"
        private const val DAYS_TO_KEEP = 7
    }
}
