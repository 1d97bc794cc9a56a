/*
 * Handles the Flutter identify-reader call. It reads the reader ID, wraps it in a PhysicalReader
 * and asks MobileAccessManager to identify it. The MethodChannel.Result is answered once, on the
 * UI thread.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.callbacks.IdentifyReaderCallbacks
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class IdentifyService(
    private val mobileAccessManager: MobileAccessManager
): FlutterActivity() {

    // Forwards the identify reader action to the SDK and returns the result via the Flutter method channel
    fun identifyReader(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // A missing ID answers with error "404" and returns at once.
        val selectedReaderID = call.argument<String?>("selectedReaderID")
                ?: return runOnUiThread { result.error("404", "Reader ID not found", null) }
        try {
            // Only the ID comes from the call; the other constructor arguments are fixed values.
            val physicalReader = PhysicalReader(
                selectedReaderID,
                "",
                0,
                "",
                true
            )
            mobileAccessManager.identifyReader(
                physicalReader,
                object : IdentifyReaderCallbacks {
                    // A Flutter Result may be replied to only once, so this flag drops any later
                    // callback, even if the SDK calls both callbacks or one of them twice.
                    var replied = false
                    override fun onSuccess() {
                        if (!replied) {
                            runOnUiThread {
                                result.success("identifying successful")
                            }
                        }
                        replied = true
                    }

                    override fun onError(sdkError: SdkError) {
                        if (!replied) {
                            runOnUiThread {
                                // The error details carry the name of the SDK status code.
                                result.error("1", "Identifying method failed", sdkError.statusCode.name)
                            }
                        }
                        replied = true
                    }

                })
        } catch (e: Exception) {
            runOnUiThread {
                result.error("1", "Problem with execute method identifyReader.", e.message)
            }

        }

    }

}
