package com.minevio.masdk.ta.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.CustomExclusionStrategy
import com.minevio.masdk.domain.Event
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Fires API to push events to TA.
 */
class EventAPI(baseUrl: String, mobileId: String) {
    companion object {
        private const val TAG = "[TKH].sdk.EventAPI"
    }

    // Initial TaAPI without a AccessToken
    private val taAPI = TaAPI(baseUrl, null, mobileId)

    /**
     * Serialize event json and send it through the API.
     * @param eventCallbacks - Contains callback to be handled back to SDK. Event will be in response or sdkError.
     */
    fun addEvent(event: Event, eventCallbacks: APICallbacks<in Event>) {
        // Serialization goes through CustomExclusionStrategy, so fields it marks are left out of
        // the posted JSON. The response below is parsed with a plain Gson instead.
        val gsonExclusionStrategy = GsonBuilder().setExclusionStrategies(
            CustomExclusionStrategy(
                excludeAtlasEvent = true,
                excludeReaderEvent = false
            )
        ).create()
        val jsonEvent = gsonExclusionStrategy.toJson(event)

        // This callback runs on an OkHttp dispatcher thread, so eventCallbacks is invoked off the
        // caller's thread.
        taAPI.post("/events", jsonEvent, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val sdkError = SdkError(
                    SdkError.StatusCode.HTTP_FAILURE,
                    e.message ?: "Events call POST failed with unknown reason."
                )
                LogUtil.e(TAG, sdkError.toString())
                eventCallbacks.onError(sdkError)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseString = response.body?.string()
                val event = responseString?.takeIf { response.code == 201 }?.let { Gson().fromJson(it, Event::class.java) }
                // Only 201 with a parsed body counts as success, and only its body is parsed. A
                // 200, or a 201 with an empty body, is reported through onError.
                if (response.code == 201 && event != null) {
                    eventCallbacks.onDataReceived(event)
                } else {
                    val sdkError = SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Events call POST failed with code: ${response.code} msg: ${response.message}"
                    )
                    LogUtil.e(TAG, "$sdkError response: ${response.body}")
                    eventCallbacks.onError(sdkError)
                }
                // Closing frees the connection. It comes after the body has been read and after
                // both branches.
                response.close()
            }
        })
    }
}
