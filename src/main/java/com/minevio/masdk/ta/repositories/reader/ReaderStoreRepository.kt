/*
 * Thin wrapper over ReaderDao for reader queries and writes, keyed by location, organisation key,
 * reader id or serial number; every member passes its argument straight to the DAO method of the
 * same name.
 */
package com.minevio.masdk.ta.repositories.reader

import androidx.lifecycle.LiveData
import com.minevio.masdk.database.dao.ReaderDao
import com.minevio.masdk.domain.Reader

class ReaderStoreRepository(private val readerDao: ReaderDao) {

    suspend fun readers(locationId: String) = readerDao.readers(locationId)
    /**
     * The only non-suspending member, so callers can use it without a coroutine; its return type
     * is whatever readerDao.readersLd returns.
     */
    fun readersLd(locationId: String) = readerDao.readersLd(locationId)
    suspend fun save(reader: Reader) = readerDao.save(reader)
    suspend fun save(readers: List<Reader>) = readerDao.save(readers)
    suspend fun delete(reader: Reader) = readerDao.delete(reader)
    suspend fun delete(readers: List<Reader>) = readerDao.delete(readers)
    suspend fun readersToBeAssigned(organisationKey: String) = readerDao.readersToBeAssigned(organisationKey)
    suspend fun readersToBeUnassigned(organisationKey: String) = readerDao.readersToBeUnassigned(organisationKey)
    suspend fun readersToBeConfigured(organisationKey: String) = readerDao.readersToBeConfigured(organisationKey)
    suspend fun reader(readerId: String) = readerDao.reader(readerId)
    suspend fun readerBySerialNumber(serial: String) = readerDao.readerBySerialNumber(serial)

}
