package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.ta.callbacks.APICallbacks

/**
 * A callback that is invoked after synchronizing location names.
 *
 * @property onFinished The callback that is invoked when the synchronization is finished.
 * @property fetchedLocations The list of fetched locations.
 */
class SynchronizeLocationsNamesCallback(
    val onFinished: (sdkError: SdkError?, fetchedLocations: MutableList<Location>) -> Unit,
    val fetchedLocations: MutableList<Location>
) : APICallbacks<List<String>> {

    /**
     * Called when data is received.
     *
     * @param data The received data.
     */
    override fun onDataReceived(data: List<String>) {
        // Keeps only fetched locations whose name is in the returned list, matched by exact name,
        // so an empty list yields no locations.
        val filteredLocations = fetchedLocations.filter { location: Location ->
            data.contains(location.name)
        }
        val locations = filteredLocations.toMutableList()
        // Reports success with a new list; fetchedLocations itself is left unchanged.
        onFinished(null, locations)
    }

    /**
     * Called when an error occurs.
     *
     * @param sdkError The error that occurred.
     */
    override fun onError(sdkError: SdkError) {
        // An error reports an empty list, not the locations fetched so far.
        onFinished(sdkError, mutableListOf())
    }
}
