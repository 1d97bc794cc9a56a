/*
 * Gathers the readers of one location as they arrive and, once the listing ends, replaces the
 * stored location and saves those readers under it on the manager's scope. On success
 * finishedCallback gets null. If the stored work throws, handler reports a synchronisation failure
 * instead, and an API error is passed straight through.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks
import com.minevio.masdk.utils.LogUtil

import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LocationReadersCallbacks(private val finishedCallback: (SdkError?) -> Unit, private val manager: TAManager, private val location: Location) : APIRepositoryCallbacks<Reader> {

    val handler: CoroutineExceptionHandler = ReadersSyncExceptionHandler(finishedCallback)

    /**
     * Grows with every onDataReceived call and is only read when onFinished runs.
     */
    var readers = mutableListOf<Reader>()

    override fun onDataReceived(data: List<Reader>) {
        readers.addAll(data)
    }
    override fun onFinished() {

        manager.scope.launch(handler) {
            // The delete and the saves run in one transaction, so a failure stores none of them.
            manager.database.withTransaction {
                LogUtil.d("[TKH].sdk.TaManager", "Sync location ${location.id} readers count ${readers.size}")
                manager.locationStoreRepository.delete(location)
                manager.locationStoreRepository.save(location)
                // Each reader is copied with locationId set to this location's id, whatever
                // locationId it arrived with.
                manager.readerStoreRepository.save(readers.map { it.copy(locationId = location.id) })
            }
            finishedCallback(null)
        }
    }

    override fun onError(sdkError: SdkError) {
        finishedCallback(sdkError)
    }
}
