/*
 * Wraps TaAPI to fetch pages of locations and to patch a reader's public key, turning each HTTP
 * outcome into one call on an APICallbacks. Each method builds a path and hands it to TaAPI with
 * an OkHttp Callback. On the callback's thread, that Callback either decodes the JSON body or
 * builds an SdkError. Any SdkError is logged under TAG before it reaches the caller. Transport
 * failures, non-200 codes and responses that do not decode all end in onError.
 */
package com.minevio.masdk.ta.repositories.location

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.ta.api.TaAPI
import com.minevio.masdk.ta.api.dataobjects.LocationDataObject
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class LocationAPI(baseUrl: String, mobileId: String) {
    private val taAPI: TaAPI = TaAPI(baseUrl= baseUrl, mobileId = mobileId)

    /**
     * Builds a query sorted by id and appends offset and limit only when they are non-null. For
     * example, offset 250 and limit 250 give /locations/?orderBy=id&offset=250&limit=250. The
     * result arrives asynchronously through locationAPICallbacks.
     */
    fun getLocations(offset:Int?,limit:Int?,locationAPICallbacks: APICallbacks<List<Location>>) {
        var query = "/locations/?orderBy=id"
        offset?.let {
            query += "&offset=$offset"
        }
        limit?.let {
            query += "&limit=$limit"
        }
        taAPI.get(query.toString(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A transport failure carries the IOException message, or a fixed text when there
                // is none, and is reported as HTTP_FAILURE.
                val sdkError = SdkError(SdkError.StatusCode.HTTP_FAILURE, e.message?:"Locations call GET failed with unknown reason.")
                LogUtil.e(TAG, sdkError.toString())
                locationAPICallbacks.onError(sdkError)
            }
            override fun onResponse(call: Call, response: Response) {
                // Only a 200 with a non-null body counts as success. Every other case goes to the
                // error branch, which reads the body there for its message.
                if (response.code == 200 && response.body != null) {
                    val responseBody = response.body?.string()
                    var locations: List<Location>? = emptyList()
                    if (responseBody != null) {
                        val locationResponse = LocationDataObject.fromJSON(responseBody)
                        // A body that LocationDataObject cannot turn into an object, or one with
                        // no items, yields an empty list rather than an error, so the caller sees
                        // an empty page.
                        locations = locationResponse?.items?.toList() ?: emptyList()
                    }
                    locationAPICallbacks.onDataReceived(locations?: emptyList())
                } else {
                    // The message embeds the status code and the response text, for example code
                    // 404 and its body, and is reported as API_CALL_FAILURE.
                    val sdkError = SdkError(SdkError.StatusCode.API_CALL_FAILURE, "Location call GET failed with code ${response.code} and body ${response.body?.string()}")
                    LogUtil.e(TAG, sdkError.toString())
                    locationAPICallbacks.onError(sdkError)
                }
            }
        })
    }

    /**
     * Request body for the key patch. Gson serialises its single field, producing a JSON object
     * with a publicKey key.
     */
    data class Patch(val publicKey: String) {
        fun toJSON(): String {
            val gson = Gson()
            return gson.toJson(this)
        }
    }

    /**
     * Sends a PATCH to the reader's path under its location, carrying only the reader's public
     * key. It hands back the Reader that Gson decodes from a 200 response.
     */
    fun patchPublicKey(reader: Reader, patchReaderCallbacks: APICallbacks<Reader>) {
        val locationId = reader.locationId
        val readerId = reader.id
        val query = "/locations/$locationId/readers/$readerId"
        // A missing public key is sent as an empty string rather than being omitted.
        val patch = Patch(reader.publicKey?:"")
        taAPI.patch(query,patch.toJSON(),object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Unlike getLocations, this method reports a transport failure as
                // API_CALL_FAILURE, not HTTP_FAILURE.
                val sdkError = SdkError(SdkError.StatusCode.API_CALL_FAILURE, e.message?:"Locations call PATCH failed with unknown reason.")
                LogUtil.e(TAG, sdkError.toString())
                patchReaderCallbacks.onError(sdkError)
            }
            override fun onResponse(call: Call, response: Response) {
                var responseBody: String? = null
                // The body is read only on 200; other codes reach the error branch with it still
                // unread, and a body read here is reused there.
                if (response.code == 200) {
                    responseBody = response.body?.string()
                }
                // Gson decodes the body straight into a Reader. A non-200 code, an absent body, or
                // a body that decodes to null leaves reader null, and that sends control to the
                // error branch.
                val reader: Reader? = if (responseBody != null) Gson().fromJson(responseBody, Reader::class.java) else null
                if (reader != null) {
                    patchReaderCallbacks.onDataReceived(reader)
                } else {
                    val sdkError = SdkError(SdkError.StatusCode.API_CALL_FAILURE, "Location call PATCH failed with code ${response.code} and body ${responseBody ?: response.body?.string()}")
                    LogUtil.e(TAG, sdkError.toString())
                    patchReaderCallbacks.onError(sdkError)
                }
            }
        })
    }

    companion object {
        /**
         * Log tag for all three errors this class logs.
         */
        private const val TAG = "[TKH].sdk.LocationAPI"
    }
}
