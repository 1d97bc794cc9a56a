package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.api.ReaderAPI
import com.minevio.masdk.ta.repositories.reader.ReaderAPIRepository
import com.minevio.masdk.utils.LogUtil
import kotlin.jvm.internal.Ref

/**
 * Synchronizes readers associated with the given organisation.
 *
 * @param organisation The organisation to synchronize readers for.
 * @param fetchedLocations The list of locations fetched from the cloud.
 * @param onFinished The callback to be invoked when the synchronization is finished.
 */
internal suspend fun TAManager.runSynchronizeReaders(
    organisation: Organisation,
    fetchedLocations: List<Location>,
    onFinished: (SdkError?) -> Unit
) {
    val repository = ReaderAPIRepository(
        ReaderAPI(
            organisation.baseUrl,
            organisation.mobileId
        )
    )
    val dbLocations = locationStoreRepository.locations(organisation.compoundKey)
    // Counts down once per location through SynchronizeReadersCountHandler; onFinished fires when
    // it reaches zero.
    val count = Ref.IntRef()
    count.element = fetchedLocations.size
    val lastSdkError = Ref.ObjectRef<SdkError?>()

    // With no locations no handler would ever run, so onFinished is called here; otherwise it
    // would never be called.
    if (fetchedLocations.isEmpty()) {
        onFinished(null)
        return
    }

    // Each location gets its own handler, and all handlers share the same count and error refs.
    fetchedLocations.forEach {
        synchronizeLocationReaders(
            repository,
            it,
            SynchronizeReadersCountHandler(lastSdkError, count, onFinished)
        )
    }
    //Not all databse locations are present on cloud and has been synchronized by the previous method
    // remove all the rest
    LogUtil.d("[TKH].sdk.TaManager", "Fetched locations ${fetchedLocations.size} db locations ${dbLocations.size}")
    // Deletes stored locations absent from the fetched list; membership is decided by Location
    // equality.
    val iterator = dbLocations.iterator()
    while (iterator.hasNext()) {
        val location = iterator.next()
        if (fetchedLocations.contains(location).not()) {
            LogUtil.d("[TKH].sdk.TaManager", "Remove remaining location ${location.name}")
            locationStoreRepository.delete(location)
        }
    }
}
