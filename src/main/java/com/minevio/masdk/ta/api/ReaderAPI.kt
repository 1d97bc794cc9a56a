/*
 * Wraps two reader endpoints on the TA server. Each method builds a relative path, hands it to a
 * TaAPI that has no access token but does have the mobile id, and reports the outcome
 * asynchronously through an APICallbacks. getReaders sends a GET for a location's readers, with
 * optional paging, and delivers a list. trashReader POSTs to a reader's trash path and delivers
 * the Reader parsed from the reply. Callbacks run on OkHttp's dispatcher threads, not on the
 * caller's thread.
 */
package com.minevio.masdk.ta.api

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.ta.api.dataobjects.ReaderDataObject
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A class to call Reader APIs
 */
class ReaderAPI(baseUrl: String, mobileId: String) {

    companion object {
        private const val TAG = "[TKH].sdk.ReaderAPI"
    }

    // Initial TaAPI without a AccessToken
    private val taAPI = TaAPI(baseUrl, null, mobileId)

    /**
     * Fetch the readers of the given location, ordered by id
     * @param locationId - locationId
     * @param offset - offset for pagination
     * @param limit - limit of returned items
     * @param apiCallbacks - callbacks after API call
     */
    fun getReaders(
        locationId: String?,
        offset: Int?,
        limit: Int?,
        apiCallbacks: APICallbacks<in List<Reader>>
    ) {
        // Example: locationId "L1", offset 20 and limit 10 give
        // "/locations/L1/readers?orderBy=id&offset=20&limit=10". A null offset or limit leaves
        // that parameter out, and TaAPI prefixes its base URL.
        val urlAPI = StringBuilder("/locations/$locationId")
            .append("/readers?orderBy=id")
        offset?.let { urlAPI.append("&offset=$offset") }
        limit?.let { urlAPI.append("&limit=$limit") }
        taAPI.get(urlAPI.toString(), object : Callback {
            // Transport failures such as a timeout or no connection arrive here instead of
            // onResponse. The exception message may be null, so a fallback text is used.
            override fun onFailure(call: Call, e: IOException) {
                val sdkError = SdkError(
                        SdkError.StatusCode.HTTP_FAILURE,
                        e.message ?: "Readers call GET failed with unknown reason.")
                LogUtil.e(TAG, sdkError.toString())
                apiCallbacks.onError(sdkError)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a 200 with a body counts as success. Any other status, including 201 or
                // 204, goes to onError with the code and the body text.
                if (response.code == 200 && response.body != null) {
                    apiCallbacks.onDataReceived(
                        response.body?.let {
                            // The body is read once here. If ReaderDataObject.fromJSON gives null
                            // or no items, the caller receives an empty list rather than an error.
                            val data = it.string()?.let { json -> ReaderDataObject.fromJSON(json) }
                            data?.items?.toList()
                        } ?: emptyList()
                    )

                } else {
                    val sdkError = SdkError(
                            SdkError.StatusCode.API_CALL_FAILURE,
                            "Readers call GET failed with code ${response.code} and body ${response.body?.string()}")
                    LogUtil.e(TAG, sdkError.toString())
                    apiCallbacks.onError(sdkError)
                }
            }
        })
    }

    /**
     * Move a reader entity to the trash
     */
    fun trashReader(
        reader: Reader,
        trashReaderCallbacks: APICallbacks<in Reader>
    ) {
        // The path is built from the reader's own locationId and id, so the Reader passed in must
        // carry both.
        val urlAPI =
            StringBuilder("/locations/${reader.locationId}/readers/${reader.id}/trash")
        LogUtil.i(TAG, urlAPI.toString())
        // The trash request is a POST with an empty string as its JSON body.
        taAPI.post(urlAPI.toString(), "", object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val sdkError = SdkError(
                    SdkError.StatusCode.API_CALL_FAILURE,
                    e.message ?: "Readers call GET failed with unknown reason."
                )
                LogUtil.e(TAG, sdkError.toString())
                trashReaderCallbacks.onError(sdkError)
            }

            override fun onResponse(call: Call, response: Response) {
                // Both 200 and 201 are accepted for a trash request. Any other code leaves
                // readerResponse null. A body read here is kept for the error message.
                var responseString: String? = null
                val readerResponse = if (response.code == 200 || response.code == 201) {
                    val body = response.body
                    responseString = body?.string()
                    if (body != null && responseString != null) {
                        Gson().fromJson(responseString, Reader::class.java)
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (readerResponse != null) {
                    trashReaderCallbacks.onDataReceived(readerResponse)
                } else {
                    val sdkError = SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Reader call TRASH failed with code ${response.code} and body ${responseString ?: response.body?.string()}"
                    )
                    LogUtil.e(TAG, sdkError.toString())
                    trashReaderCallbacks.onError(sdkError)
                }
            }
        })
    }
}
