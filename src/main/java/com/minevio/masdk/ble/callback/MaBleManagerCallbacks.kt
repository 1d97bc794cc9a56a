/*
 * Suspending queries a BLE manager makes to find a reader, ask which kinds of token it has, fetch
 * a token, check sync time and build the reply bytes sent back.
 */
package com.minevio.masdk.ble.callback

import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.enums.CommandType

/**
 * Every member suspends, so callers must run them from a coroutine.
 */
internal interface MaBleManagerCallbacks {
    suspend fun onFindReader(readerId: String): Reader?
    suspend fun onHasAutomaticToken(readerId: String): Boolean
    suspend fun onHasManualToken(readerId: String): Boolean
    suspend fun onHasOnlyScanAndGoToken(readerId: String): Boolean
    suspend fun onHasBackgroundToken(readerId: String): Boolean
    suspend fun onGetNaToken(readerId: String): Token?
    suspend fun onGetValidToken(readerId: String): Token?
    suspend fun onSyncTimeValid(token: Token): Boolean
    /**
     * Builds the bytes returned to the reader, or null when no token could be made.
     */
    suspend fun onCreateEndToken(
        readerId: String,
        readerData: ByteArray,
        commandType: CommandType,
        automaticallyPresentCard: Boolean,
        inBackgroundMode: Boolean
    ): ByteArray?

}
