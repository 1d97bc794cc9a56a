/*
 * Looks up the organisation's readers in the reader store by its compound key, choosing the query
 * by assign type, and hands the resulting list to the callbacks.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.callbacks.GetReadersCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.enums.AssignType

suspend fun getReaders(
    taManager: TAManager,
    assignType: AssignType,
    callbacks: GetReadersCallbacks,
    organisation: Organisation
) {
    // Each of the three handled types calls onSuccess exactly once; any other assign type returns
    // without calling the callbacks at all.
    when (assignType) {
        AssignType.READERS_TO_UNASSIGN -> {
            val readersToUnAssign = taManager.readerStoreRepository.readersToBeUnassigned(
                organisation.compoundKey
            )
            callbacks.onSuccess(readersToUnAssign)
        }

        AssignType.READERS_TO_ASSIGN -> {
            val readersToAssign = taManager.readerStoreRepository.readersToBeAssigned(
                organisation.compoundKey
            )
            callbacks.onSuccess(readersToAssign)
        }

        AssignType.READERS_TO_CONFIGURE -> {
            val readersToConfigure = taManager.readerStoreRepository.readersToBeConfigured(
                organisation.compoundKey
            )
            callbacks.onSuccess(readersToConfigure)
        }

        else -> {}
    }
}
