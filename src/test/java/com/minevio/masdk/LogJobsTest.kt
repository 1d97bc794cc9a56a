/*
 * Exercises logging both through the MethodChannel handlers of a started TestApp and directly
 * through LogUtil and the Loki batch types. Each instance starts MainActivity with a new backend.
 * stop shuts that backend and clears the push-URL property, so that a later test's logger doesn't
 * push to a closed server. The tests cover the Grafana push with its app check token, writing
 * debug logs to files, the zipped debug file, how a batch becomes Loki streams, and which log
 * calls are batched.
 */
package com.minevio.masdk

import android.util.Log
import com.minevio.cosmosaccess.TestApp
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.grafana.Batch
import com.minevio.masdk.utils.grafana.LokiLog
import com.minevio.masdk.utils.grafana.LokiRequest
import com.minevio.masdk.utils.grafana.LokiLogger
import java.io.File
import java.util.Date
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogJobsTest {
    private val app = TestApp()

    @After
    fun stop() {
        app.backend.stop()
        System.clearProperty(LokiLogger.PUSH_URL_PROPERTY)
    }

    /**
     * Sums the byte lengths of every file in filesDir/logs; !! throws if the directory doesn't
     * exist.
     */
    private fun logSize() = File(app.activity.filesDir, "logs").listFiles()!!.sumOf { it.length() }

    @Test
    fun sendGrafanaLogsPushesTheTaggedEventsWithTheAppCheckToken() {
        // Points LokiLogger's push at the test server; it is set before sendGrafanaLogs runs.
        System.setProperty(LokiLogger.PUSH_URL_PROPERTY, "${app.backend.baseUrl}/loki/api/v1/push")
        // Listening first ensures that the token request sent on the commands channel is recorded
        // in app.events.
        app.listen("minevio/sdk/commands")
        app.register("mobile-1")
        app.send("sendGrafanaLogs")
        // The push waits for a token: the SDK asks the Dart side for one on the commands channel,
        // and nothing is pushed until the answer that follows.
        assertTrue(app.until { app.events.contains("firebaseAppCheckToken") })
        app.send("firebaseAppCheckToken", mapOf("firebaseAppCheckToken" to "token-1"))
        assertTrue(app.until { app.backend.lokiStreams.isNotEmpty() })
        // Each Loki stream value is a [time, message] pair, so index 1 is the message.
        val messages = app.backend.lokiStreams.flatMap { stream -> stream["values"].asJsonArray.map { it.asJsonArray[1].asString } }
        // The registration was logged as a tagged event, so its success line is among the pushed
        // messages.
        assertTrue(messages.any { it.startsWith("registerMobile success") })
        // Once the push has succeeded, the batch is expected to empty.
        assertTrue(app.until { LogUtil.batcher.batch.entries.isEmpty() })
    }

    @Test
    fun debugLogsGoToTheFileOnlyWhileEnabled() {
        app.send("disableDebugLogs")
        val before = logSize()
        LogUtil.d("test", "not written")
        // A debug line written while debug logging is disabled must add no bytes to the log files.
        assertEquals(before, logSize())
        app.send("enableDebugLogs")
        LogUtil.d("test", "written")
        assertTrue(logSize() > before)
    }

    @Test
    fun theDebugFileIsAZipOfTheLogFiles() {
        // The result is a String, so TestApp.call puts it after "success " without JSON quotes,
        // and removing the prefix leaves the bare path.
        val path = app.call("getDebugFilePath", mapOf("appVersion" to "9.9")).removePrefix("success ")
        assertTrue(path.endsWith("DebugLogs_9.9.zip"))
        // single() requires the zip to hold exactly one entry, and that entry must be a .log file.
        ZipFile(path).use { zip -> assertTrue(zip.entries().toList().single().name.endsWith(".log")) }
        assertTrue(com.minevio.cosmosaccess.MainActivity.mobileAccessManager!!.getLogs().isNotEmpty())
    }

    @Test
    fun aBatchHasOneStreamPerLabelSetWithNanosecondTimes() {
        // Worked example: Date(1500) is 1500 ms, which is 1,500,000,000 ns; both level=info
        // entries share the first stream in first-seen order, and level=error gets the second.
        val batch = Batch(arrayListOf())
        batch.addEntry(LokiLog(Date(1500), "a"), mapOf("level" to "info"))
        batch.addEntry(LokiLog(Date(2500), "b"), mapOf("level" to "error"))
        batch.addEntry(LokiLog(Date(3500), "c"), mapOf("level" to "info"))
        val streams = LokiRequest.fromBatch(batch).streams
        assertEquals(listOf(mapOf("level" to "info"), mapOf("level" to "error")), streams.map { it.stream })
        assertEquals(listOf(listOf("1500000000", "a"), listOf("3500000000", "c")), streams[0].values)
    }

    @Test
    fun onlyTaggedEventsAreBatched() {
        // Earlier logging in the process, such as at app start, may have left entries, so the
        // batch is emptied first.
        LogUtil.batcher.clearEntries()
        LogUtil.d("test", "plain")
        // Only a call that carries an eventId is batched; the plain d call above is not.
        LogUtil.log(Log.INFO, "test", "tagged", eventId = EventID.SYNC_START)
        assertEquals(listOf("tagged"), LogUtil.batcher.batch.entries.flatMap { e -> e.logEntries.map { it.message } })
        assertEquals(EventID.SYNC_START.value, LogUtil.batcher.batch.entries.single().labels["eventId"])
        // A failed sync with no start recorded is batched too.
        LogUtil.syncTimes.clear()
        LogUtil.syncFailed()
        assertEquals(EventID.SYNC_FAILED.value, LogUtil.batcher.batch.entries.last().labels["eventId"])
    }

}
