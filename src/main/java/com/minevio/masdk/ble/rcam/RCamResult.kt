/*
 * Result of RCamManager.dataReceived: a status code plus optional diagnostic text, which is left
 * null for OK.
 */
package com.minevio.masdk.ble.rcam

data class RCamResult(
    val statusCode: StatusCode,
    val message: String? = null
) {
    enum class StatusCode {
        OK,
        INCORRECTCRC,
        NOPACKAGESEND,
        INCORRECTSTATUS,
        NOBLERESPONSE,
        INCORRECTSEQUENCE
    }
}
