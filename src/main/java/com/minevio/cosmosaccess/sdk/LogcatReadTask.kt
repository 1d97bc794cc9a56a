package com.minevio.cosmosaccess.sdk

import android.content.Context
import com.minevio.masdk.utils.LogUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class LogcatReadTask : FlutterActivity() {

    companion object {
        const val TAG = "LogReadTask"
        private const val FILE_NAME: String = "DebugLogs"
        private const val FILE_SUFFIX: String = "zip"
    }

    fun exportLogs(context: Context, call: MethodCall, result: MethodChannel.Result) {

        val appVersion = call.argument<String>("appVersion")

        // With appVersion "1.2" this is <filesDir>/DebugLogs_1.2.zip. A null appVersion gives
        // DebugLogs_null.zip.
        val filePath =
            context.filesDir.absolutePath + "/" + FILE_NAME + "_" + appVersion + "." + FILE_SUFFIX

        // Delete an existing export file with the same name first
        if (File(filePath).exists()) {
            File(filePath).delete()
        }

        // Write the SDK log files into the export file and return its path
        val logFiles = LogUtil.getLogFiles()
        File(filePath).writeBytes(logFiles)

        // The reply is the absolute path of the file, not its contents.
        result.success(filePath)
    }

}
