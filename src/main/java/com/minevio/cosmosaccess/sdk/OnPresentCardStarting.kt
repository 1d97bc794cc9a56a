package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

/*
* Data model serialized to Json with Gson
*/

data class OnPresentCardStarting(

    @SerializedName("readerId")
    var readerId: String? = null

)
