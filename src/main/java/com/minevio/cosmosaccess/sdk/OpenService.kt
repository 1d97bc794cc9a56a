/*
 * Handles the Flutter call that presents a credential to a chosen reader. It sends an office-mode
 * token or presents a card, then answers the Flutter result on the UI thread.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.domsdk.DomAccessManager
import com.minevio.masdk.MobileAccessManager

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class OpenService(
    private val mobileAccessManager: MobileAccessManager,
    private val domAccessManager: DomAccessManager
) : FlutterActivity() {

    fun presentCardToReader(call: MethodCall, result: MethodChannel.Result) {
        val selectedReaderID = call.argument<String?>("selectedReaderID")
        // A missing or null omToken counts as false, so presenting a card is the default path.
        val omToken = call.argument<Boolean?>("omToken") ?: false

        // Without a reader id, neither manager is called and the caller gets error code 404.
        if (selectedReaderID == null) runOnUiThread {
            result.error(
                "404",
                "Reader ID not found",
                null
            )
        } else {
            try {
                if(omToken) {
                    domAccessManager.sendOfficeModeToken(selectedReaderID)
                }
                else {
                    mobileAccessManager.presentCardToReader(selectedReaderID)
                }
                // The presentation's outcome comes as scan events; this only acknowledges the call.
                runOnUiThread { result.success(null) }
            } catch (ex: Exception) {
                // An exception thrown by either manager becomes error code 1, with the exception
                // message as details.
                runOnUiThread {
                    result.error(
                        "1",
                        "Problem with execute method presentCardToReader.",
                        ex.message
                    )
                }
            }
        }
    }
}
