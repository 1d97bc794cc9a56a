/*
 * Pages through all locations with LocationAPI, 250 per request. It forwards each page to the
 * caller and signals onFinished once a page arrives with fewer than 250 items.
 */
package com.minevio.masdk.ta.repositories.location

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks

internal class LocationAPIRepository (private val locationAPI: LocationAPI) {

    fun getAllLocations(callback: APIRepositoryCallbacks<Location>) {
        val offset = 0
        getLocations(offset,callback)
    }

    /**
     * A full page of 250 triggers the next request at offset + 250. For example, 600 locations
     * give requests at 0, 250 and 500 returning 250, 250 and 100 items, then onFinished. With
     * exactly 500 locations, one extra empty page is fetched and delivered before finishing.
     */
    private fun getLocations(offset:Int,callback:APIRepositoryCallbacks<Location>) {
        val limit = 250
        locationAPI.getLocations(offset,limit,object : APICallbacks<List<Location>>{
            override fun onDataReceived(data: List<Location>) {
                callback.onDataReceived(data)
                if (data.size == 250) {
                    getLocations(offset + 250,callback)
                } else {
                    callback.onFinished()
                }
            }
            // An error on any page stops the paging and onFinished is not called. Pages already
            // delivered stay with the caller.
            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }
        })
    }
}
