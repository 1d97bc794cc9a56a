/*
 * Bridges the BLE layer to the token store: each hook that MaBleManager calls about a reader or
 * token is answered by the same-named query on manager.taManager. Arguments pass through unchanged
 * and results come back as they are. The class keeps no state of its own, and role and context go
 * only to the base constructor.
 */
package com.minevio.masdk

import android.content.Context
import com.minevio.masdk.ble.MaBleManager
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.enums.CommandType

/**
 * manager.taManager is read again on every hook, so each call uses whatever taManager the manager
 * holds at that moment.
 */
internal class MobileAccessManagerBleManager(
    role: MobileAccessRole,
    private val manager: MobileAccessManager,
    context: Context,
): MaBleManager(context, role) {
    /**
     * Every override is a suspend function, so each taManager query runs in the BLE layer's
     * coroutine and may suspend it.
     */
    override suspend fun onGetValidToken(readerId: String) =
        manager.taManager.getValidAccessToken(readerId)

    override suspend fun onSyncTimeValid(token: Token) =
        manager.taManager.isSyncTimeValid(token)

    /**
     * The reader's raw bytes, commandType and both flags are passed through by name.
     */
    override suspend fun onCreateEndToken(
        readerId: String,
        readerData: ByteArray,
        commandType: CommandType,
        automaticallyPresentCard: Boolean,
        inBackgroundMode: Boolean
    ) = manager.taManager.createEndToken(
        readerId = readerId,
        readerData = readerData,
        commandType = commandType,
        automaticallyPresentCard = automaticallyPresentCard,
        inBackgroundMode = inBackgroundMode
    )

    override suspend fun onHasAutomaticToken(readerId: String) =
        manager.taManager.hasAutomaticToken(readerId)

    override suspend fun onHasOnlyScanAndGoToken(readerId: String) =
        manager.taManager.hasOnlyScanAndGoToken(readerId)

    override suspend fun onHasManualToken(readerId: String) =
        manager.taManager.hasManualToken(readerId)

    override suspend fun onHasBackgroundToken(readerId: String) =
        manager.taManager.hasBackgroundToken(readerId)

    /**
     * Only this hook declares its return type, and a null from findReader passes straight back to
     * the BLE layer.
     */
    override suspend fun onFindReader(readerId: String): Reader? =
        manager.taManager.findReader(readerId)

    override suspend fun onGetNaToken(readerId: String) =
        manager.taManager.getNaToken(readerId)
}
