package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

/*
* Data model serialized to Json with Gson
*/

data class OnPresentCardFinished(

    @SerializedName("status")
    var errorCode: String? = null,

    @SerializedName("message")
    var errorMessage: String? = null,

    @SerializedName("officeModeResult")
    var officeModeResult: String? = null,

    @SerializedName("readerId")
    var readerId: String? = null,

    @SerializedName("batteryLow")
    var isBatteryLow: Boolean = false,

    @SerializedName("toggleTokenExists")
    var hasOmToken: Boolean = false,

    @SerializedName("lastOfficeModeState")
    var lastOfficeModeStateEnabled: Boolean? = false,

    @SerializedName("isNoAccess")
    var isNoAccess: Boolean? = null

)
