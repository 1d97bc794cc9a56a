/*
 * Records exchange values as rows of a CSV file in the app's files directory, named with the time
 * the writer was built. The constructor opens the file and writes a header row of seven column
 * names. Callers fill a pending row with logWriteData, then logSave appends it in header order and
 * clears it. logClose closes the file. If opening fails, the writer stays null and saves only log
 * a message.
 */
package com.minevio.domsdk.utils

import android.content.Context
import com.opencsv.CSVWriter
import com.minevio.masdk.utils.LogUtil
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class LogWriter(context: Context) {

    /**
     * Null when the file could not be opened; every write and close checks it first.
     */
    private var writer: CSVWriter?

    private val data = mutableMapOf<String, String>()

    private val TAG: String = "DOM-Logger"

    enum class ParameterType(val type: String) {
        MTOKEN("MToken"), LNONCE("LNonce"), MNONCE("MNonce"),
        RESPONSE("Response"), TXDATE("TxDate"), RXDATE("RxDate"), RESULT("Result")
    }

    init {
        // The app's own storage: the file holds tokens and nonces, which no other app may read.
        val file = File(context.filesDir, "DOM-${getDateTimeDash()}.csv")
        LogUtil.d(TAG, file.absolutePath)

        try {
            writer = CSVWriter(FileWriter(file))

            val entries = arrayOf(
                ParameterType.MTOKEN.type, ParameterType.LNONCE.type, ParameterType.MNONCE.type,
                ParameterType.RESPONSE.type, ParameterType.TXDATE.type, ParameterType.RXDATE.type,
                ParameterType.RESULT.type
            )

            writer?.writeNext(entries)

        } catch (e: IOException) {
            LogUtil.e(TAG, e.toString(), e)
            writer = null
        }
    }

    fun logWriteData(type: ParameterType, value: String) {
        if (type == ParameterType.RXDATE || type == ParameterType.TXDATE) {
            // The value argument is ignored here: the column gets the current time in epoch
            // milliseconds, for example "1700000000000".
            data[type.type] = getDateTimeComplete()
        } else {
            data[type.type] = value
        }
    }

    fun logSave() {

        if (writer != null) {
            // This order must match the header written in init so each value lands under its
            // column.
            val entries = arrayOf(
                data[ParameterType.MTOKEN.type],
                data[ParameterType.LNONCE.type],
                data[ParameterType.MNONCE.type],
                data[ParameterType.RESPONSE.type],
                data[ParameterType.TXDATE.type],
                data[ParameterType.RXDATE.type],
                data[ParameterType.RESULT.type]
            )
            writer?.writeNext(entries)
            LogUtil.d(TAG, "data is stored")
            data.clear()
        } else {
            LogUtil.d(TAG, "is null")
        }

    }

    fun logClose() {
        try {
            if (writer != null) {
                writer?.close()
                LogUtil.d(TAG, "file is closed")
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, e.toString(), e)
        }
    }

    private fun getDateTimeDash(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        // Strips leading and trailing characters at or below a space.
        return sdf.format(Date()).trim { it <= ' ' }
    }

    private fun getDateTimeComplete(): String {
        return System.currentTimeMillis().toString()
    }


}
