/*
 * Runs a background WorkManager job that synchronizes the mobile access SDK unless MainActivity
 * already reports it as synchronized. doWork blocks until sync's callbacks resume the coroutine.
 * It then reports success whatever the outcome. Only a successful sync records the time through
 * MainActivity.saveSyncTime.
 */
package com.minevio.cosmosaccess.sdk

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.minevio.cosmosaccess.MainActivity
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.utils.LogUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class SynchronizationWorker(context: Context, userParameters: WorkerParameters) :
    Worker(context, userParameters) {

    override fun doWork(): Result {
        if (!MainActivity.isSynchronized()) {
            LogUtil.d(MainActivity.TAG, "Worker synchronization")
            // Worker.doWork already runs off the main thread, so blocking here is acceptable.
            // Returning before the callback would let WorkManager treat the job as finished
            // mid-sync.
            runBlocking { sync() }
        } else {
            LogUtil.d(MainActivity.TAG, "Worker synchronization skipped")
        }


        LogUtil.d(MainActivity.TAG, "Worker done.")

        // Success is returned even after an SDK error, so WorkManager does not retry this job.
        return Result.success()
    }

    // Waits until the SDK reports the end of synchronization, whether it succeeded or failed.
    private suspend fun sync() {
        suspendCoroutine {
            MainActivity.mobileAccessManager?.synchronize(object : SynchronizeCallbacks {
                override fun onError(sdkError: SdkError) {
                    LogUtil.e(MainActivity.TAG, "Worker synchronization error $sdkError")
                    it.resume(Unit)
                }

                override fun onSuccess() {
                    LogUtil.d(MainActivity.TAG, "Worker synchronization done")
                    MainActivity.saveSyncTime()
                    it.resume(Unit)
                }
            }) ?: it.resume(Unit) // No manager yet: nothing to synchronise, so the wait ends here.
        }
    }
}
