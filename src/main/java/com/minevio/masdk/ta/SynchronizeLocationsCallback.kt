package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks
import com.minevio.masdk.utils.LogUtil

/**
 * A callback that is invoked after synchronizing locations.
 *
 * @property fetchedLocations The list of fetched locations.
 * @property onFinished The callback that is invoked when the synchronization is finished.
 * @property organisation The [Organisation] instance representing the synchronized organisation.
 * @property manager The [TAManager] instance used for synchronization.
 */
class SynchronizeLocationsCallback(
    val fetchedLocations: MutableList<Location>,
    val onFinished: (sdkError: SdkError?, locations: MutableList<Location>) -> Unit,
    val organisation: Organisation,
    val manager: TAManager
) : APIRepositoryCallbacks<Location> {

    /**
     * Called when data is received.
     *
     * @param data The received data.
     */
    override fun onDataReceived(data: List<Location>) {
        try {
            // Copies each received location with the organisation's compound key and appends it to
            // fetchedLocations, which onFinished() later hands on.
            fetchedLocations.addAll(data.map { location ->
                location.copy(organisationKey = organisation.compoundKey)
            })
        } catch (e: Exception) {
            LogUtil.e("[TKH].sdk.TaManager", "EXCEPTION $e")
            // A failure while appending ends the sync with an empty list.
            onFinished(SdkError(SdkError.StatusCode.SYNCHRONIZATION_FAILURE, "Synchronize locations failure: $e"), mutableListOf())
        }
    }

    /**
     * Called when the synchronization is finished.
     */
    override fun onFinished() {
        try {
            for (loc in fetchedLocations) {
                LogUtil.d("[TKH].sdk.TaManager", "TA fetched Location id: ${loc.id} name: ${loc.name}")
            }
            // When isAtlas() is true, the list is narrowed to the names returned by getMyTenants;
            // otherwise the full fetched list is reported.
            if (manager.isAtlas()) {
                manager.getMyTenants(organisation, SynchronizeLocationsNamesCallback(onFinished = onFinished, fetchedLocations))
            }
            else {
                onFinished(null, fetchedLocations)
            }
        } catch (e: Exception) {
            LogUtil.e("[TKH].sdk.TaManager", "EXCEPTION $e")
            // Any exception here, including one from getMyTenants, reports a synchronization
            // failure with an empty list.
            onFinished(SdkError(SdkError.StatusCode.SYNCHRONIZATION_FAILURE, "Synchronize locations failure: $e"), mutableListOf())
        }
    }

    /**
     * Called when an error occurs.
     *
     * @param sdkError The error that occurred.
     */
    override fun onError(sdkError: SdkError) {
        onFinished(sdkError, mutableListOf())
    }
}
