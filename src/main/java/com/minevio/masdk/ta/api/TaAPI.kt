package com.minevio.masdk.ta.api

import com.minevio.masdk.utils.AppInfo
import com.minevio.masdk.utils.JWTgenerator
import okhttp3.Authenticator
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private const val retryHeader = "Retry-Count"

/**
 * A class to process TaApi request calls
 *  * @constructor - initialize OkHttpClient with TA URL and AuthorizationToken interceptor-authenticator
 */
class TaAPI (baseUrl: String, accessToken: String? = null, private val mobileId: String? = null) {

    /**
     * Every path is appended to this prefix. Example: "/events" becomes "<baseUrl>/api/v3/events".
     */
    private val baseURL = "${baseUrl}/api/v3"

    private val mediaTypeJSON = "application/json; charset=utf-8".toMediaType()

    private var authToken: String? = accessToken

    /**
     * When no access token was given, a JWT is made lazily from mobileId on the first request. It
     * is then cached in authToken for later requests.
     */
    private val authorizer: Interceptor = Interceptor {
        if (authToken == null){
            authToken = mobileId?.let { JWTgenerator.generate(mobileId) }
        }
        val request = it.request()
                .newBuilder()
                .header("User-Agent", AppInfo.APPNAME_AND_VER)
                .addHeader("Authorization", "Bearer $authToken")
                .build()
        it.proceed(request)
    }

    /**
     * OkHttp calls this on a 401. Returning null gives up, and the 401 response reaches the
     * caller's onResponse.
     */
    private val authenticator: Authenticator =
            Authenticator { _, response -> response.request.reAuthenticate()}

    private val client = OkHttpClient.Builder()
            .addInterceptor(authorizer)
            .authenticator(authenticator)
            .build()

    /**
     * Execute request with prepares GET response
     */
    fun get(url: String, callback: Callback) {
        val request = Request.Builder().url(baseURL + url).build()
        client.newCall(request).enqueue(callback)
    }

    /**
     * Execute request with prepared PATCH patched
     */
    fun patch(url: String, json: String, callback: Callback) {
        val requestBody = json.toRequestBody(mediaTypeJSON)
        val request = Request.Builder().url(baseURL + url).patch(requestBody).build()
        client.newCall(request).enqueue(callback)
    }

    /**
     * Execute request with prepared POST patched
     */
    fun post(url: String, json: String, callback: Callback) {
        val requestBody = json.toRequestBody(mediaTypeJSON)
        val request = Request.Builder().url(baseURL + url).post(requestBody).build()
        client.newCall(request).enqueue(callback)
    }

    /**
     * Method reAuthenticate of OkHttp's Authorization requests and return new request with new JWT token
     * @receiver the request that was rejected
     * @return request - new request object with header 'Retry-Count', or null to give up
     */
    private fun Request.reAuthenticate(): Request? {
        // response.request returns previous request
        val responseCount = this.header(retryHeader)?.toInt() ?: 0
        // A missing header counts as 0, and each retry adds 1. Counts 0 to 3 are retried, so a
        // call makes at most 5 requests before giving up.
        if (responseCount > 3) return null

        // A new token can only be generated from mobileId. Without it the 401 stands.
        mobileId ?: return null // the original request has no access token nor mobileId

        // This overwrites the shared token, so later requests through the interceptor use the
        // refreshed JWT.
        authToken = JWTgenerator.generate(mobileId)
        if (authToken == null) return null // something going wrong

        return this.newBuilder()
            .header(retryHeader, "${responseCount+1}")
            .header("Authorization", "Bearer $authToken")
            .build()
    }
}
