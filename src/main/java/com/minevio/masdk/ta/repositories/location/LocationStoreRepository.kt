/*
 * Suspend layer that forwards each location read, save and delete straight to LocationDao. It adds
 * no logic or caching of its own.
 */
package com.minevio.masdk.ta.repositories.location

import com.minevio.masdk.database.dao.LocationDao
import com.minevio.masdk.domain.Location

internal class LocationStoreRepository (private val locationDao: LocationDao) {
    suspend fun locations(organisationKey:String): List<Location> {
        return locationDao.locations(organisationKey)
    }

    suspend fun save(location: Location) {
        return locationDao.save(location)
    }

    suspend fun save(locations:List<Location>) {
        return locationDao.save(locations)
    }

    suspend fun delete(location: Location) {
        return locationDao.delete(location)
    }

    suspend fun delete(locations: List<Location>) {
        return locationDao.delete(locations)
    }

    /**
     * Deletes by organisation key, unlike the two delete overloads above, which remove the given
     * Location objects.
     */
    suspend fun delete(organisationKey: String) {
        return locationDao.delete(organisationKey)
    }

    /**
     * Returns null when the DAO finds no stored location with this id.
     */
    suspend fun location(locationId: String) : Location? {
        return locationDao.location(locationId)
    }
}
