/*
 * Wraps a BleRequest payload in the RCam frame that RCamManager passes to onSend.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class RCamRequest(val bleRequest: BleRequest) : RCamPacket() {
    fun toData(): Data {
        bleRequest.toData().apply {
            value?.let { bytes ->
                val high = this.size().shr(8).and(0xFF)
                val low = this.size().and(0xFF)
                // XOR over every frame byte between 0x02 and the BCC, where the 0x00 byte adds
                // nothing; RCamResponse runs the same check on replies.
                val bcc = bytes.xor().xor(0x80).xor(high).xor(low)

                // Frame: 0x02, 0x80, 0x00, payload length (high, low), payload, BCC, 0x03
                return Data(
                    byteArrayOfInt(0x02, 0x80, 0x00, high, low).plus(bytes)
                        .plus(byteArrayOfInt(bcc, 0x03))
                )
            }
        }

        // Reached only when the payload has no value.
        return Data()
    }
}
