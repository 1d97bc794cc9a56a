/*
 * Sends device requests through TaAPI and turns each OkHttp callback into an APICallbacks result.
 * Reads and partial updates share getCallback, which reads the body once, parses it with Gson into
 * Mobile and reports either the parsed device or an SdkError. Trashing has its own handler because
 * several client error codes count as the device being gone, and those are reported as a null
 * result rather than an error. Update bodies come from the small data classes at the bottom, each
 * serialised to JSON by Gson.
 */
package com.minevio.masdk.ta.repositories.mobile

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.ta.api.TaAPI
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MobileAPI(baseUrl: String, mobileId: String) {

    /**
     * The mobileId given here goes into TaAPI; the per-call mobileId parameters below only build
     * request paths and may differ from it.
     */
    private val taAPI = TaAPI(baseUrl, mobileId = mobileId)

    /**
     * Posts an empty body to the trash path. Success yields the parsed device; 400, 401, 403 or
     * 404 yield null, since the device is treated as already removed; any other code, or an I/O
     * failure, yields an SdkError.
     */
    fun trashMobile(mobileId: String, trashMobileCallbacks: APICallbacks<in Mobile?>) {
        taAPI.post("/mobileDevices/$mobileId/trash", "",
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val error = SdkError(
                        SdkError.StatusCode.HTTP_FAILURE,
                        e.message ?: "Mobile call POST failed with unknown reason."
                    )
                    LogUtil.e("[TKH].sdk", error.toString())
                    trashMobileCallbacks.onError(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        trashMobileCallbacks.onDataReceived(
                            Gson().fromJson(
                                response.body?.string(), Mobile::class.java
                            )
                        )
                    } else if (response.code in listOf(
                            HttpURLConnection.HTTP_BAD_REQUEST,
                            HttpURLConnection.HTTP_UNAUTHORIZED,
                            HttpURLConnection.HTTP_FORBIDDEN,
                            HttpURLConnection.HTTP_NOT_FOUND
                        )
                    ) {
                        LogUtil.d("[TKH].sdk", "Mobile already removed in TA, code ${response.code}")
                        // The body is not read on this branch, so the response is closed
                        // explicitly to release it.
                        response.close()
                        trashMobileCallbacks.onDataReceived(null)
                    } else {
                        // A 500, for example, lands here, with its body text included in the
                        // message.
                        val error = SdkError(
                            SdkError.StatusCode.API_CALL_FAILURE,
                            "Mobile call TRASH failed with code ${response.code} and body ${response.body?.string()}"
                        )
                        LogUtil.e("[TKH].sdk", error.toString())
                        trashMobileCallbacks.onError(error)
                    }
                }
            })
    }

    fun getMobile(mobileId: String, getMobileCallback: APICallbacks<in Mobile>) {
        taAPI.get("/mobileDevices/${mobileId}", getCallback("GET", getMobileCallback))
    }

    fun updatePublicKeyXSalsa(
        mobileId: String,
        key: String,
        patchMobileCallback: APICallbacks<in Mobile>
    ) {
        val bodyJSON = XSalsaKey(key).toJSON()

        taAPI.patch(
            "/mobileDevices/${mobileId}", bodyJSON, getCallback("PATCH", patchMobileCallback)
        )
    }


    fun updatePushToken(
        mobileId: String, token: String, patchMobileCallback: APICallbacks<in Mobile>
    ) {
        val bodyJSON = PushToken(token).toJSON()

        taAPI.patch(
            "/mobileDevices/${mobileId}", bodyJSON, getCallback("PATCH", patchMobileCallback)
        )
    }

    /**
     * logKey only labels log and error messages, such as "PATCH"; it does not choose the HTTP
     * method.
     */
    private fun getCallback(logKey: String, mobileCallback: APICallbacks<in Mobile>): Callback {
        return object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val error = SdkError(
                    SdkError.StatusCode.HTTP_FAILURE,
                    e.message ?: "Mobile call $logKey failed with reason ${e.message}"
                )
                LogUtil.e("[TKH].sdk", error.toString())
                mobileCallback.onError(error)
            }

            override fun onResponse(call: Call, response: Response) {

                // The body is read once up front because OkHttp's string() consumes it; both
                // branches below reuse this value.
                val body = response.body?.string()

                // Only a successful answer is parsed; an error page need not be JSON.
                val mobile = body?.takeIf { response.isSuccessful }?.let {
                    Gson().fromJson(it, Mobile::class.java)
                }
                // A successful code alone is not enough: a missing body, or one Gson parses to
                // null, also falls to the error branch.
                if (response.isSuccessful && mobile != null) {
                    mobileCallback.onDataReceived(
                        mobile
                    )
                } else {
                    val error = SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Mobile call $logKey failed with code ${response.code} and body $body"
                    )
                    LogUtil.e("[TKH].sdk", error.toString())
                    mobileCallback.onError(error)
                }
            }

        }
    }


    /**
     * Gson uses the property name as the JSON key, so XSalsaKey("k") becomes
     * {"publicKeyXSalsa":"k"}, the PATCH body for the key update.
     */
    data class XSalsaKey(val publicKeyXSalsa: String) {
        fun toJSON(): String {
            return Gson().toJson(this)
        }
    }

    /**
     * Serialises the same way, e.g. PushToken("t") becomes {"pushToken":"t"}.
     */
    data class PushToken(val pushToken: String) {
        fun toJSON(): String {
            return Gson().toJson(this)
        }
    }
}
