/*
 * Applies one organisation's synchronisation result and counts it towards a batch report. errors
 * and count are shared by reference with the other callbacks of the same batch. A failure raises
 * errors at once, while count drops only after the organisation has been stored inside the
 * manager's scope. When count reaches zero, synchronizeCallbacks gets success if no failure was
 * counted, and otherwise one error that gives the number of failures.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.LogUtil

import java.util.Date

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

internal class SyncOrganisationResultCallback(
    private val organisation: Organisation,
    private val errors: Ref.IntRef,
    private val manager: TAManager,
    private val count: Ref.IntRef,
    private val synchronizeCallbacks: SynchronizeCallbacks
) : (Long, String?, SdkError?) -> Unit {
    override fun invoke(maxSyncTimeMillis: Long, metadata: String?, sdkError: SdkError?) {
        // maxSyncTimeMillis is written in both branches, so a failed sync still records the value
        // passed in.
        val updated: Organisation =
            if (sdkError == null) {
                // Success clears the previous error and its time and stamps registerTime, which the
                // save branch below checks, and lastSyncTime, which presenting a token checks.
                organisation.copy(
                    errorMessage = null,
                    lastErrorTime = null,
                    registerTime = Date(),
                    lastSyncTime = Date(),
                    maxSyncTimeMillis = maxSyncTimeMillis,
                    metadata = metadata
                )

            } else {
                // On failure registerTime and metadata keep whatever the copied organisation
                // already had.
                errors.element++
                organisation.copy(
                    errorMessage = sdkError.message ?: sdkError.toString(),
                    lastErrorTime = Date(),
                    maxSyncTimeMillis = maxSyncTimeMillis
                )
            }
        // Storing waits until checkTrashedMobile calls back with the organisation it hands on;
        // that value, not updated, is the one stored.
        manager.checkTrashedMobile(updated) { organisationWithActualTrashed ->
            LogUtil.d("[TKH].sdk.TaManager", "Saving organisation: $organisationWithActualTrashed")
            manager.scope.launch {
                // The organisation is saved as it is only when it has a registerTime and a
                // non-empty publicKeyXSalsaMobile; otherwise it goes to
                // updateRegisterTimeAndXSalsa.
                if (organisationWithActualTrashed.registerTime != null &&
                    !organisationWithActualTrashed.publicKeyXSalsaMobile.isNullOrEmpty()
                ) {
                    manager.organisationRepository.save(organisationWithActualTrashed)
                } else {
                    manager.updateRegisterTimeAndXSalsa(organisationWithActualTrashed)
                }

                // Report the overall result once every organisation has been handled
                count.element--
                if (count.element <= 0) {
                    // For example, if count starts at 3 and one organisation failed, the third
                    // decrement leaves 0 and errors is 1, so onError reports "1 Organisations
                    // failed to synchronize".
                    if (errors.element == 0) {
                        synchronizeCallbacks.onSuccess()
                        LogUtil.syncSuccess()
                    } else {
                        synchronizeCallbacks.onError(
                            SdkError(
                                SdkError.StatusCode.SYNCHRONIZATION_FAILURE,
                                "${errors.element} Organisations failed to synchronize"
                            )
                        )
                        LogUtil.syncFailed()
                    }
                }
            }
        }
    }
}
