/*
 * Keeps a local trash list of organisations whose mobile must be trashed on the server, and
 * retries that server call until it succeeds or the entry ages out. add stores an entry stamped
 * with the current time, then runs synchronize. synchronize walks every stored entry under a
 * shared mutex and asks that entry's server to trash its mobile. Each callback launches its own
 * coroutine: success deletes the local entry, and failure either deletes it past the retention
 * limit or rewrites it with a fresh lastTry.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.database.MASDKDatabase
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.OrganisationTrash
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.repositories.mobile.MobileAPI
import com.minevio.masdk.utils.LogUtil
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Retention in whole days; because it is compared with a truncated day count, entries go only
 * after at least 101 full days.
 */
private const val MAXDAYSTOKEEP = 100 // 100 days

class RemoveOrganisationService(val db: MASDKDatabase) {

    /**
     * Shared by add, synchronize and the callbacks; SupervisorJob keeps one failed coroutine from
     * cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun add(organisation: Organisation) {
        scope.launch {
            val dao = db.organisationTrashDao()
            dao.insert(
                OrganisationTrash(
                    id = organisation.compoundKey,
                    baseUrl = organisation.baseUrl,
                    created = Date(),
                    lastTry = Date(),
                    mobileId = organisation.mobileId,
                    name = organisation.name
                )
            )
            // Called after the insert has finished in this coroutine, so the new entry is among
            // the items synchronize reads.
            synchronize()
        }
    }

    /**
     * Try to remove all unsuccessfully untrashed organisations on the server
     */
    fun synchronize() {
        scope.launch {
            // The lock covers only reading the list and issuing the requests; the delete and
            // update coroutines launched from the callbacks run outside it.
            mutex.withLock {
                val dao = db.organisationTrashDao()
                val items = dao.items()
                LogUtil.d("[TKH].sdk", "RemoveOrganisationService launched ${items.size}")

                items.forEach { item ->
                    LogUtil.d("[TKH].sdk", "RemoveOrganisationService item $item")
                    // A new MobileAPI is built for each entry from that entry's own base URL and
                    // mobile id.
                    MobileAPI(item.baseUrl, item.mobileId).trashMobile(
                        item.mobileId,
                        object : APICallbacks<Mobile?> {
                            override fun onDataReceived(data: Mobile?) {
                                LogUtil.d("[TKH].sdk", "RemoveOrganisationService onDataReceived $data")
                                // server trashed the mobile, drop the local entry
                                scope.launch {
                                    val dao = db.organisationTrashDao()
                                    dao.delete(item)
                                    LogUtil.d("[TKH].sdk", "Mobile ${item.mobileId} trashed and removed internally")
                                }
                            }

                            override fun onError(sdkError: SdkError) {
                                LogUtil.d("[TKH].sdk", "RemoveOrganisationService onError $sdkError")
                                // keep retrying until the entry is older than MAXDAYSTOKEEP days
                                scope.launch {
                                    LogUtil.d("[TKH].sdk", "RemoveOrganisationService onError launched $sdkError")
                                    // Age is measured from created, not lastTry, so retries never
                                    // push the deadline back.
                                    val diff = Date().time - item.created.time
                                    // The conversion truncates: an age of 100.9 days gives 100 and
                                    // the entry is kept, while 101 days gives 101 and it is
                                    // deleted.
                                    if (TimeUnit.DAYS.convert(
                                            diff,
                                            TimeUnit.MILLISECONDS
                                        ) > MAXDAYSTOKEEP
                                    ) {
                                        val dao = db.organisationTrashDao()
                                        dao.delete(item)
                                        LogUtil.d("[TKH].sdk", "Mobile ${item.mobileId} removed internally after timeout")
                                    } else {
                                        val dao = db.organisationTrashDao()
                                        // copy keeps every field, including id, and changes only
                                        // lastTry.
                                        val updatedItem = item.copy(lastTry = Date())
                                        dao.update(updatedItem)
                                        LogUtil.d("[TKH].sdk","Mobile ${item.mobileId} not yet removed $diff ${item.lastTry}")
                                    }
                                }
                            }
                        })
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so one lock is shared by every instance of this service.
         */
        private val mutex = Mutex()
    }
}
