/*
 * Saves data as a reader, with its location id taken from reader.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.domain.Reader

internal suspend fun TAManager.trashReaderSave(data: Reader, reader: Reader) {
    val readerToSave = data.copy(
        locationId = reader.locationId
    )
    readerStoreRepository.save(readerToSave)
}
