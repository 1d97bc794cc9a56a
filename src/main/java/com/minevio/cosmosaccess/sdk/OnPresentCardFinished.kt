package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

/*
* Data model serialized to Json with Gson
*/

data class OnPresentCardFinished(

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("message")
    var message: String? = null,

    @SerializedName("officeModeResult")
    var officeModeResult: String? = null,

    @SerializedName("readerId")
    var readerId: String? = null,

    @SerializedName("batteryLow")
    var batteryLow: Boolean = false,

    @SerializedName("toggleTokenExists")
    var toggleTokenExists: Boolean = false,

    @SerializedName("lastOfficeModeState")
    var lastOfficeModeState: Boolean? = false,

    @SerializedName("isNoAccess")
    var isNoAccess: Boolean? = null

)
