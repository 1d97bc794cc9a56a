/*
 * Handles the Flutter call that registers the device with an invite URL and replies through the
 * MethodChannel.Result once the SDK reports back. The URL is read from the call arguments and
 * passed to MobileAccessManager.registerMobile. The success or error callback turns the outcome
 * into a Gson-serialized OnRegisterFinishedStatusDto, and every reply is posted with
 * runOnUiThread.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.Gson
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.RegisterCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RegistrationService(private val mobileAccessManager: MobileAccessManager) : FlutterActivity() {
    fun registerMobile(call: MethodCall, result: MethodChannel.Result) {
        val url: String? = call.argument("inviteURL")
        // A missing inviteURL argument ends the call here with code "404", before the SDK is
        // touched.
        if (url == null) {
            runOnUiThread { result.error("404", "Invite URL not found", null) }
            return
        }
        try {
            mobileAccessManager.registerMobile(url, object : RegisterCallbacks {
                override fun onRegister(organisation: Organisation?) {
                    runOnUiThread {
                        // If organisation is null, the string template writes "null" into the
                        // message rather than failing.
                        result.success(Gson().toJson(OnRegisterFinishedStatusDto("Successfully registered to organization: ${organisation?.name}", true)))
                    }
                }

                override fun onError(sdkError: SdkError) {
                    runOnUiThread {
                        // The serialized status DTO goes in the error code slot, the status code
                        // name in the message and the SDK message in the details.
                        result.error(
                            Gson().toJson(
                                OnRegisterFinishedStatusDto(
                                    "Failed registered to organization: ${sdkError.statusCode.value}",
                                    false
                                )
                            ), sdkError.statusCode.name, sdkError.message
                        )
                    }
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by registerMobile land here; errors the SDK
            // reports later arrive through onError instead.
            LogUtil.e("TKH", "Exception during registering mobile [${e.javaClass.name}] msg:${e.message}", e, EventID.REGISTRATION_FAILED)
            runOnUiThread {
                result.error(
                    "1",
                    "Problem with execute method registerMobile. an exception occurred",
                    e.message
                )
            }
        }
    }
}
