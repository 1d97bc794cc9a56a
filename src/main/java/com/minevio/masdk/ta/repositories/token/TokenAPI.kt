/*
 * Fetches one page of tokens for a mobile device over HTTP. getTokens builds a query on the device
 * id with offset and limit, sends it through a TaAPI built from the same base URL and device id,
 * and turns the OkHttp callback into APICallbacks. Transport failures become HTTP_FAILURE errors
 * and non-200 responses become API_CALL_FAILURE errors, and both are logged before being passed
 * on.
 */
package com.minevio.masdk.ta.repositories.token

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.api.TaAPI
import com.minevio.masdk.ta.api.dataobjects.TokenDataObject
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TokenAPI(
    baseUrl: String,
    private val mobileId: String
) {

    companion object {
        private const val TAG = "[TKH].sdk.TokenAPI"
    }

    private val taAPI = TaAPI(baseUrl = baseUrl, mobileId = mobileId)

    fun getTokens(
        offset: Int,
        limit: Int,
        apiCallbacks: APICallbacks<List<Token>>
    ) {
        val tokenUrl = "/tokens?mobileDeviceId=$mobileId&orderBy=id&offset=$offset&limit=$limit"
        taAPI.get(
            url = tokenUrl,
            callback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val sdkError =
                        SdkError(
                            SdkError.StatusCode.HTTP_FAILURE,
                            e.message ?: "Tokens call GET failed with unknown reason."
                        )
                    LogUtil.e(TAG, sdkError.toString())
                    apiCallbacks.onError(sdkError)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 counts as success, so any other code, including other 2xx
                    // codes, goes to the error branch.
                    if (response.code == 200) {
                        var tokens: List<Token>
                        // A missing body, JSON without items, or an empty body (for which Gson
                        // returns null) all yield an empty list rather than an error.
                        response.body?.string()?.let { text ->
                            val jsonObject =
                                Gson().fromJson(text, TokenDataObject::class.java)
                            tokens = jsonObject?.items?.toList() ?: emptyList()
                        } ?: kotlin.run {
                            tokens = emptyList()
                        }
                        apiCallbacks.onDataReceived(tokens)
                    } else {
                        val sdkError =
                            SdkError(
                                SdkError.StatusCode.API_CALL_FAILURE,
                                "Token call GET failed with code ${response.code} and body ${response.body?.string()}"
                            )
                        LogUtil.e(TAG, sdkError.toString())
                        apiCallbacks.onError(sdkError)
                    }
                }
            }
        )
    }
}
