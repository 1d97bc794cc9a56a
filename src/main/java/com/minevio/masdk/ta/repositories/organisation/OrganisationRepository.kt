/*
 * Wraps OrganisationDao so callers reach stored organisations without touching the DAO: suspend
 * functions serve one-shot reads and writes from coroutines, and a LiveData list serves observers.
 * Each method passes straight through to the DAO with no caching or network calls.
 */
package com.minevio.masdk.ta.repositories.organisation

import androidx.lifecycle.LiveData
import com.minevio.masdk.database.dao.OrganisationDao
import com.minevio.masdk.domain.Organisation

/**
 *
 * # OrganisationRepository
 *
 * Repository for organisation related requests
 *
 * @see OrganisationAPI
 * @see Organisation
 */

class OrganisationRepository(private val organisationDao: OrganisationDao) {

    suspend fun getOrganisations() = organisationDao.getOrganisations()

    /**
     * Not suspend, because the returned LiveData is observed for changes rather than awaited.
     */
    fun getOrganisationsLd(): LiveData<List<Organisation>> = organisationDao.getOrganisationsLd()

    suspend fun get(organisationKey: String) = organisationDao.get(organisationKey)

    suspend fun insert(organisation: Organisation) {
        organisationDao.insert(organisation)
    }

    suspend fun save(organisation: Organisation) {
        organisationDao.save(organisation)
    }

    suspend fun removeOrganisation(organisation: Organisation) {
        organisationDao.remove(organisation)
    }


}
