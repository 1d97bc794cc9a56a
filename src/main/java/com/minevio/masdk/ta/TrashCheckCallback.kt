/*
 * Collects organisations as each trash check finishes and saves those whose mobile is trashed in
 * the background. It reports the collected list once it holds as many entries as there were stored
 * organisations.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.LogUtil
import kotlinx.coroutines.launch

class TrashCheckCallback(
    private val organisations: MutableList<Organisation>, private val taManager: TAManager,
    private val oldOrgs: List<Organisation>,
    private val getOrganisationsCallbacks: GetOrganisationsCallbacks
) : (Organisation) -> Unit {
    override fun invoke(org: Organisation) {
        LogUtil.d("[TKH].sdk.TaManager", "[trashCheck] orgName:${org.name} isTrashed:${org.isMobileTrashed}")
        organisations.add(org)
        // Only trashed organisations are saved here. The save is launched without waiting, so the
        // success callback below may fire before it completes.
        if (org.isMobileTrashed) {
            taManager.scope.launch {
                LogUtil.d("[TKH].sdk.TaManager", "[trashCheck] saving orgName:${org.name} isTrashed:${org.isMobileTrashed}")
                taManager.organisationRepository.save(org)
            }
        }
        // Report once every stored organisation has been checked
        if (organisations.size == oldOrgs.size) {
            getOrganisationsCallbacks.onSuccess(organisations)
        }
    }
}
