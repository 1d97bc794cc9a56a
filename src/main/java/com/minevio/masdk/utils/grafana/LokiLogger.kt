package com.minevio.masdk.utils.grafana

import com.google.gson.Gson
import com.minevio.masdk.MobileAccessRole
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Pushes LogUtil's batch of tagged events to Loki. A push needs a Firebase App Check token:
 * sendBatch asks the host for one through onFirebaseAppCheckTokenGenerate, and the host hands it
 * to onFirebaseAppCheckTokenResultHandler, which posts the batch with the token and clears the
 * batch once Loki accepts it. The push URL is the setting named by PUSH_URL_PROPERTY (a system
 * property); without it nothing is sent.
 */
class LokiLogger(role: MobileAccessRole) {
    var onFirebaseAppCheckTokenGenerate: (() -> Unit)? = null

    var onFirebaseAppCheckTokenResultHandler: ((String) -> Unit)? = { token -> push(token) }

    private val client = OkHttpClient()

    fun sendBatch() {
        onFirebaseAppCheckTokenGenerate?.invoke()
    }

    private fun push(appCheckToken: String) {
        val url = System.getProperty(PUSH_URL_PROPERTY)
        val batch = LogUtil.batcher.batch
        if (url.isNullOrEmpty() || batch.entries.isEmpty()) {
            LogUtil.d(TAG, "No Loki push: url [$url] entries [${batch.entries.size}]")
            return
        }
        val request = Request.Builder()
            .url(url)
            .header(APP_CHECK_HEADER, appCheckToken)
            .post(Gson().toJson(LokiRequest.fromBatch(batch)).toRequestBody(JSON))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.e(TAG, "Loki push failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) LogUtil.batcher.clearEntries()
                    else LogUtil.e(TAG, "Loki push refused: ${it.code}")
                }
            }
        })
    }

    companion object {
        const val PUSH_URL_PROPERTY = "masdk.loki.url"
        const val APP_CHECK_HEADER = "X-Firebase-AppCheck"
        private const val TAG = "[TKH].sdk.Loki"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
