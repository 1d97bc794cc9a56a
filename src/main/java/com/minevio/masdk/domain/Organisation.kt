/*
 * Stores one organisation as a Room row in the organisation table; Gson reads maxSyncTimeMillis
 * from the JSON field maxSyncTime.
 */
package com.minevio.masdk.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The key defaults to baseUrl joined directly to mobileId, so "x/" and "m1" give "x/m1"; copy()
 * keeps the old key unless it is passed.
 */
@Entity(tableName = "organisation")
data class Organisation(
    val id: String,
    val baseUrl: String,
    val errorMessage: String? = null,
    val lastErrorTime: Date? = null,
    val lastSyncTime: Date? = null,
    val mobileId: String,
    val name: String? = null,
    var publicKey: String,
    var publicKeyXSalsa: String,
    var publicKeyXSalsaMobile: String?,
    @SerializedName("maxSyncTime") var maxSyncTimeMillis: Long,
    val role: String? = null,
    @PrimaryKey val compoundKey: String = baseUrl + mobileId,
    val registerTime: Date? = null,
    val metadata: String? = null,
    var isMobileTrashed: Boolean = false
)
