/*
 * Finishes assigning a reader once its key exchange completes. On success the returned public key
 * is put on a copy of the reader, the reader is registered with the organisation through
 * taManager, and only after that does maBleManager assign the discovered reader. Errors from
 * either step reach the caller only while the shared errorSent flag is false, and every error sets
 * the flag.
 */
package com.minevio.masdk

import com.minevio.masdk.callbacks.AssignReaderCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.ta.callbacks.KeyExchangeCallbacks
import com.minevio.masdk.utils.LogUtil
import kotlin.jvm.internal.Ref

internal class AssignReaderKeyCallbacks(
    private val reader: Reader,
    private val manager: MobileAccessManager,
    private val organisation: Organisation,
    private val errorSent: Ref.BooleanRef,
    private val discoveredReaderId: String,
    private val assignReaderCallbacks: AssignReaderCallbacks
) : KeyExchangeCallbacks {
    override fun onSuccess(publicKey: String) {
        // The data class copy keeps every other field of the reader and replaces only publicKey.
        val readerWithKey = reader.copy(publicKey = publicKey)
        manager.taManager.assignReader(
            organisation,
            readerWithKey,
            object : AssignReaderCallbacks {
                override fun onSuccess() {
                    // The flag may already have been set through the same Ref by an earlier error.
                    // In that case the BLE assignment is skipped and the caller gets no further
                    // callback from this path.
                    if (!errorSent.element) {
                        LogUtil.d("[ACME].sdk.MAM", "Patching TA reader success")
                        manager.maBleManager
                            .assign(discoveredReaderId, assignReaderCallbacks)
                    } else
                        LogUtil.e("[ACME].sdk.MAM", "Error sent, skip patching TA")
                }

                override fun onError(sdkError: SdkError) {
                    LogUtil.e("[ACME].sdk.MAM", "Patching TA reader error: $sdkError")
                    // Only the first error is reported to the caller
                    if (!errorSent.element)
                        assignReaderCallbacks.onError(sdkError)
                    // The flag is set even when the report was suppressed, so any later error
                    // sharing this Ref stays silent.
                    errorSent.element = true
                }
            })
    }

    override fun onError(sdkError: SdkError) {
        LogUtil.e("[ACME].sdk.MAM", "Exchange keys error: $sdkError")
        if (!errorSent.element)
            assignReaderCallbacks.onError(sdkError)
        // Setting the flag here also makes a pending TA success skip the BLE step.
        errorSent.element = true
    }
}
