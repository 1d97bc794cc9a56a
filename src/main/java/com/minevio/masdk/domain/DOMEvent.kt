/*
 * Immutable data for one mobile operation against a reader. readerResponse defaults to null, and
 * toString puts quotes only around the two non-null ids.
 */
package com.minevio.masdk.domain

import com.minevio.masdk.bouncer.type.MobileOpCode

data class DOMEvent(
    val mobileDeviceId: String,
    val readerId: String,
    val tokenId: String?,
    val readerResponse: String?=null,
    val mobileOpCode: MobileOpCode
) {
    override fun toString(): String {
        return "DOMEvent(mobileDeviceId='$mobileDeviceId', readerId='$readerId', tokenId=$tokenId, readerResponse=$readerResponse, mobileOpCode=$mobileOpCode)"
    }
}
