/*
 * Applies a reader threshold level chosen from Flutter to both the mobile access SDK and the DOM
 * SDK, keeping the two managers on the same level. The thresholdValue argument is lowercased and
 * matched against four names. Each match sets the same ReaderThresholdConfig level on both
 * managers, and the reply is sent on the UI thread.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.domsdk.DomAccessManager
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderThresholdConfig
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

class ThresholdService (
    private val mobileAccessManager: MobileAccessManager,
    private val domAccessManager: DomAccessManager
) : FlutterActivity() {

    fun threshold(call: MethodCall, result: MethodChannel.Result) {
        val value = call.argument<String>("thresholdValue")

        try {
            // Lowercasing makes the match case-insensitive, so "HIGH" becomes "high" and selects
            // HIGH. A null argument skips every branch and still replies success.
            value?.lowercase(Locale.getDefault())?.let {

                if (it == "low") {
                    mobileAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.LOW)
                    domAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.LOW)

                } else if (it == "medium") {
                    mobileAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.MEDIUM)
                    domAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.MEDIUM)

                } else if (it == "high") {
                    mobileAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.HIGH)
                    domAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.HIGH)

                } else if (it == "manual") {
                    mobileAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.MANUAL)
                    domAccessManager.setThresholdLevel(ReaderThresholdConfig.ThresholdLevels.MANUAL)

                } else {
                    // An unknown value is only logged. The call still replies success with null,
                    // so the caller cannot tell that the value was ignored.
                    LogUtil.d("TKH", "No value was set")
                }
            }
            runOnUiThread { result.success(null) }
        } catch (e: Exception) {
            // Error code "1" is returned only if one of the setThresholdLevel calls throws. In
            // that case, the mobile manager may already have been changed.
            runOnUiThread {
                    result.error("1", "Problem with execute method setThreshold.", e.message)
            }
        }
    }
}
