/*
 * Holds one exchange between a mobile device and a reader, with optional token and responses;
 * toString quotes only the two ids.
 */
package com.minevio.masdk.domain

data class ReaderEvent(
    val mobileDeviceId: String,
    val readerId: String,
    val tokenId: String?,
    val readerResponse: String? = null,
    val mobileResponse: MobileResponse? = null

) {
    override fun toString(): String {
        return "ReaderEvent(mobileDeviceId='$mobileDeviceId', readerId='$readerId', tokenId=$tokenId, readerResponse=$readerResponse, mobileResponse=$mobileResponse)"
    }
}
