/*
 * Saves the received reader to the reader store, keeping the location ID taken from the second
 * reader.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.domain.Reader

suspend fun assignReaderDataReceived(
    taManager: TAManager,
    data: Reader,
    readerTa: Reader
) {
    taManager.readerStoreRepository.save(
        data.copy(
            locationId = readerTa.locationId
        )
    )
}
