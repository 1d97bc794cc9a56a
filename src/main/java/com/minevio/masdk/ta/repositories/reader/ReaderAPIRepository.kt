/*
 * Pages through all readers of one location by calling ReaderAPI repeatedly with a growing offset.
 * Each page is forwarded to the APIRepositoryCallbacks, and onFinished is signalled once a page
 * comes back short.
 */
package com.minevio.masdk.ta.repositories.reader

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.ta.api.ReaderAPI
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks

class ReaderAPIRepository(private val readerAPI: ReaderAPI) {

    fun getAllReaders(location: Location, callback: APIRepositoryCallbacks<Reader>) {
        getReaders(location, 0, callback)
    }

    private fun getReaders(
        location: Location,
        skip: Int,
        callback: APIRepositoryCallbacks<Reader>
    ) {
        // Requests 250 readers for location.id starting at skip, so 600 readers take calls at skip
        // 0, 250 and 500, and the last call returns 100, which ends the recursion.
        readerAPI.getReaders(location.id, skip, 250, object : APICallbacks<List<Reader>> {
            override fun onDataReceived(data: List<Reader>) {
                callback.onDataReceived(data)
                //if we received 250, then we probably need to ask for more
                if (data.size == 250) getReaders(location, (skip + 250), callback)
                else callback.onFinished()
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }
        })
    }


}
