/*
 * Holds a reader discovery event read by Gson; the JSON key address fills serialNumber and name
 * fills readerName.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

data class OnReaderFound (
    @SerializedName("readerId")
var readerId: String? = null,
    @SerializedName("address")
    var serialNumber: String? = null,
    @SerializedName("rssi")
    var rssi: String? = null,
    @SerializedName("name")
    var readerName: String? = null,
    )
