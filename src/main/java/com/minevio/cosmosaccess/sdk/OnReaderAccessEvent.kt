/*
 * Holds the reader name and error details of one reader access event. Gson writes each nullable
 * field under its JSON key.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

data class OnReaderAccessEvent(

    @SerializedName("readerName")
    var readerName: String? = null,

    @SerializedName("errorCode")
    var errorCode: String? = null,

    @SerializedName("errorMessage")
    var errorMessage: String? = null

)
