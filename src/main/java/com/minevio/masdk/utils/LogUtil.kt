/*
 * Routes log messages to Android logcat. It can also append them to a daily file in the "logs"
 * folder under logDir and pass tagged ones to the Batcher as remote entries labelled with session,
 * device and organisation. Setting logDir picks that day's file and removes old ones, and
 * getLogFiles zips the folder into memory. The sync and presenting helpers pair each start with a
 * finish through first-in-first-out timestamp lists to report elapsed milliseconds. wrapCallback
 * connects the presenting helpers to a ScanCallbacks implementation. All state lives in the
 * companion object, so it is shared across the process.
 */
package com.minevio.masdk.utils

import android.util.Log
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.utils.grafana.Batcher
import com.minevio.masdk.utils.grafana.LokiLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class LogUtil {
    companion object {
        private const val TAG = "LOG_UTIL"
        private const val DIR = "logs"
        /**
         * Only addGrafanaLog reads this; when it is null, the app and appVersion labels are sent
         * as "not set".
         */
        var appInfo: AppInfo? = null
        private var logFile: File? = null
        /**
         * When false, log still writes to logcat and may still send remote entries; only the file
         * write is skipped.
         */
        var logEnabled = true
        var batcher = Batcher()
        /**
         * Generated once when the companion is initialised, so every remote entry carries the same
         * value until it is reassigned.
         */
        var sessionId = UUID.randomUUID().toString()
        var mobileId = ""
        var organisationId = ""
        /**
         * Holds start timestamps in milliseconds, oldest first; each success or failure removes
         * the head, so overlapping syncs are matched in the order they started.
         */
        val syncTimes = arrayListOf<Long>()
        /**
         * Holds card presentation start timestamps, which presentingFinish consumes oldest first.
         */
        val openTimes = arrayListOf<Long>()

        var logDir: File? = null
            set(value) {
                // Assigning null keeps the current directory and file but still runs rotateLogs
                // against the existing directory.
                if (value != null) {
                    field = value
                    // The file name is fixed from the date at assignment, so writes keep going to
                    // that day's file until logDir is set again.
                    val dateString: String = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().time)
                    if (!File("${value.path}/$DIR").isDirectory) {
                        File("${value.path}/$DIR").mkdir()
                    }
                    logFile = File("${value.path}/$DIR/$dateString.log")
                    // This runs after field and logFile are assigned, so when file logging is
                    // enabled the message itself is appended to the new file.
                    d(
                        TAG, "Setting logDir to ${value.path}"
                    )
                }
                rotateLogs()
            }

        // Deletes log files older than four days.
        private fun rotateLogs() {
            logDir ?: return
            d(TAG, "Rotate logs")
            Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, -4)
            }.let {
                // walk also descends into subdirectories; only regular files are compared and
                // deleted, and directories stay.
                File("${logDir!!.path}/$DIR/").walk()
                    .forEach { f ->
                        if (f.isFile && f.lastModified() < it.timeInMillis) {
                            d(TAG, "Delete log file ${f.name}")
                            f.delete()
                        }
                    }
            }
        }

        @JvmStatic
        fun log(logLevel: Int, tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) {
            // Unknown priorities go through Log.println, which drops the throwable.
            when (logLevel) {
                Log.DEBUG -> if (tr != null) Log.d(tag, msg, tr) else Log.d(tag, msg)
                Log.ERROR -> if (tr != null) Log.e(tag, msg, tr) else Log.e(tag, msg)
                Log.WARN -> if (tr != null) Log.w(tag, msg, tr) else Log.w(tag, msg)
                Log.INFO -> if (tr != null) Log.i(tag, msg, tr) else Log.i(tag, msg)
                Log.VERBOSE -> if (tr != null) Log.v(tag, msg, tr) else Log.v(tag, msg)
                else -> Log.println(logLevel, tag, msg)
            }
            if (logEnabled && logDir != null) {
                writeLog(tag, msg, logLevel, tr)
            }
            // The d, e, i, w and v shortcuts default to NOT_SEND, so a remote entry is produced
            // only when the caller passes an event id.
            if (eventId != EventID.NOT_SEND) {
                addGrafanaLog(logLevel, msg, eventId)
            }
        }

        @JvmStatic
        fun writeLog(tag: String, msg: String, logLevel: Int, tr: Throwable?) {
            // Seconds and milliseconds are printed without a separator, so 7.042 seconds past
            // 12:05 appears as 12:05:07042.
            val dateString = SimpleDateFormat("yyyyMMdd HH:mm:ssSSS").format(Calendar.getInstance().time)
            // Each line holds the timestamp, numeric priority, tag and message, separated by tabs;
            // nothing is written while logFile is null.
            logFile?.appendText("$dateString \t$logLevel \t$tag \t$msg\n")
            if (tr != null) {
                // The full stack trace follows the message line as extra lines.
                logFile?.appendText("${tr.stackTraceToString()}\n")
            }
        }

        /**
         * Returns a ZIP of every regular file under the logs folder, each stored under its bare
         * file name; an empty folder gives an archive with no entries.
         */
        fun getLogFiles(): ByteArray {
            val zipBytes = ByteArrayOutputStream()
            try {
                ZipOutputStream(zipBytes).use { zipOutputStream ->
                    val pathToScan = "${logDir!!.path}/$DIR/"
                    File(pathToScan)
                        .walk()
                        .forEach {
                            if (it.isFile) {
                                val zipElement = ZipEntry(it.name)
                                zipOutputStream.putNextEntry(zipElement)
                                FileInputStream(it).use { fileInputStream ->
                                    val buffer = ByteArray(1024)
                                    var bytesCount: Int
                                    // read returns -1 at end of stream, which ends the loop; each
                                    // chunk of up to 1024 bytes is copied as it is read.
                                    while (fileInputStream.read(buffer).also { len -> bytesCount = len } > 0) {
                                        zipOutputStream.write(buffer, 0, bytesCount)
                                    }
                                }
                                zipOutputStream.closeEntry()
                            }
                        }
                }
            } catch (e: IOException) {
                // After an I/O failure, the bytes written so far are still returned, and these may
                // form an incomplete archive.
                e.printStackTrace()
            }

            return zipBytes.toByteArray()
        }

        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) =
            log(Log.DEBUG, tag, msg, tr, eventId)

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) =
            log(Log.ERROR, tag, msg, tr, eventId)

        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) =
            log(Log.INFO, tag, msg, tr, eventId)

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) =
            log(Log.WARN, tag, msg, tr, eventId)

        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable? = null, eventId: EventID = EventID.NOT_SEND) =
            log(Log.VERBOSE, tag, msg, tr, eventId)

        @JvmStatic
        fun addGrafanaLog(logLevel: Int, msg: String, eventId: EventID = EventID.NOT_SPECIFIED) {
            val logEntry = LokiLog(Date(), msg)
            val payload = mapOf(
                "origin" to "android",
                "level" to logLevel.logLevelName(),
                "app" to (appInfo?.packageName ?: "not set"),
                "appVersion" to (appInfo?.version ?: "not set"),
                "sessionId" to sessionId,
                "mobileId" to mobileId,
                "organisationId" to organisationId,
                "eventId" to eventId.value
            )
            batcher.addEntry(logEntry, payload)
        }

        fun syncStart() {
            syncTimes += System.currentTimeMillis()
            addGrafanaLog(Log.INFO, "[sync] start]", eventId = EventID.SYNC_START)
        }

        fun syncSuccess() {
            // 0 marks a missing start, and the check below reports it as an error instead of a
            // duration.
            val startTime = if (syncTimes.isEmpty()) 0 else syncTimes.removeAt(0)
            addGrafanaLog(Log.INFO, "[sync] finish", eventId = EventID.SYNC_SUCCESS)
            // With starts recorded at 1000 and 1500 and a success at 2300, the head 1000 is
            // removed and "1300" is sent as the SYNC_TIME message.
            if (startTime > 0) {
                addGrafanaLog(
                    Log.INFO,
                    (System.currentTimeMillis() - startTime).toString(),
                    eventId = EventID.SYNC_TIME
                )
            } else {
                // Sent with the default NOT_SPECIFIED event id.
                addGrafanaLog(Log.ERROR, "[sync] finish - wrong starting time")
            }
        }

        fun syncFailed() {
            // No duration is reported for failed syncs.
            addGrafanaLog(Log.ERROR, "[sync] failed", eventId = EventID.SYNC_FAILED)
            // Consumes the oldest pending start, if there is one.
            if (syncTimes.isNotEmpty()) syncTimes.removeAt(0)
        }

        fun presentingStart(msg: String) {
            d(TAG, "[presenting] start: $msg")
            openTimes += System.currentTimeMillis()
            addGrafanaLog(Log.INFO, msg, eventId = EventID.OPEN_START)
        }

        fun presentingFinish(msg: String, sdkError: SdkError? = null) {
            // The oldest start is consumed whether or not the presentation failed, so later
            // finishes stay paired with later starts.
            val startTime = if (openTimes.isEmpty()) 0 else openTimes.removeAt(0)
            d(TAG, "[presenting] finish: $msg, startTime: $startTime, sdkError: $sdkError")
            if (sdkError == null) {
                addGrafanaLog(Log.INFO, msg, eventId = EventID.OPEN_SUCCESS)
                if (startTime > 0) {
                    addGrafanaLog(
                        Log.INFO,
                        (System.currentTimeMillis() - startTime).toString(),
                        eventId = EventID.OPEN_TIME
                    )
                } else {
                    addGrafanaLog(Log.ERROR, "[presenting] finish - wrong starting time")
                }
            } else {
                // A failed presentation reports only the message under OPEN_ERROR, with no
                // duration.
                addGrafanaLog(Log.ERROR, msg, eventId = EventID.OPEN_ERROR)
            }
        }

        fun ossResponse(ossResponse: String) {
            // Sends the raw response text as the message of a remote entry.
            addGrafanaLog(Log.INFO, ossResponse, eventId = EventID.OSS_RESPONSE)
        }

        // Wraps the callback so that presenting start and finish are also reported.
        fun wrapCallback(callback: ScanCallbacks): ScanCallbacks = object : ScanCallbacks by callback {
            // Every member not overridden here is forwarded unchanged to callback through the by
            // delegation.
            override fun onPresentCardStarting(readerId: String, isNoAccess: Boolean, readerName: String, command: String?) {
                // The wrapped callback runs first, so if it throws, no start time is recorded.
                callback.onPresentCardStarting(readerId, isNoAccess, readerName, command)
                presentingStart("Start presenting. readerId [$readerId] readerName [$readerName] isNoAccess [$isNoAccess]")
            }

            override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: ScanCallbacks.Params) {
                // The report is made only after the client callback returns, and sdkError decides
                // between the success and error events.
                callback.onPresentCardFinished(readerId, sdkError, params)
                presentingFinish("Presenting finish readerId [$readerId], isNoAccess [${params.isNoAccess}] isBatteryLow [${params.isBatteryLow}] OMResult [${params.officeModeResult}] OMTokenId [${params.omTokenId}] ", sdkError)
            }
        }

    }
}

/**
 * Maps Android log priorities to lowercase labels for the remote level field; any other value,
 * such as Log.ASSERT, gives "unknown".
 */
internal fun Int.logLevelName() = when (this) {
    Log.VERBOSE -> "verbose"
    Log.DEBUG -> "debug"
    Log.INFO -> "info"
    Log.WARN -> "warn"
    Log.ERROR -> "error"
    else -> "unknown"
}
