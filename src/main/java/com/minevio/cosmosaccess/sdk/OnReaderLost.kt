/*
 * Holds a reader-lost event that carries only the reader's id.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.SerializedName

data class  OnReaderLost (
    @SerializedName("readerId")
var readerId: String? = null,
)
