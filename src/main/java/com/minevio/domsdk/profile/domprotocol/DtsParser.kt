/*
 * Reassembles a message that arrives in chunks and then reads fixed offsets out of it. Each chunk
 * goes to receivedAllData until it reports completion. Only after that do getReceivedData and the
 * slice getters return anything, and all of them read the shared receivedBytes and stateMachine.
 * bufferReset clears both, so a new message needs a reset first, either directly, through
 * checkSuccessMessage, or through the getOssResponse paths that reset.
 */
package com.minevio.domsdk.profile.domprotocol

import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import java.io.ByteArrayOutputStream

class DtsParser {

    /**
     * Each parser instance keeps its own state.
     */
    private var stateMachine = StateMachine.IDLE

    enum class StateMachine {
        IDLE,
        Receiving,
        Complete
    }

    enum class RESPONSE_ERROR(code: Byte) {
        NO_RESPONSE((0xE1).toByte()),
        NONCE_NOT_CORRECT((0xE2).toByte()),
        NOT_ACCESS_ENTRY_RESPONSE((0xE3).toByte());

        /**
         * Lets an error share the ByteArray return type of a real payload, and callers get the
         * same array instance each time.
         */
        @JvmField
        val value = byteArrayOf(code)
    }

    private var receivedBytes = ByteArrayOutputStream()
    private val SUCCESS_COMMAND: Byte = 0x0F

    /**
     * Returns true and resets the buffer when [data] is the single success command byte (0x0F).
     */
    fun checkSuccessMessage(data: ByteArray): Boolean {
        if (data.size == 1 && data[0] == SUCCESS_COMMAND) {
            bufferReset()
            return true
        }
        return false
    }

    /**
     * Reads the buffer in any state, and the size check above 40 keeps index 37 in range.
     */
    fun isLivePacket(): Boolean = receivedBytes.toByteArray().let { bytes ->
        bytes.size > 40 && bytes[37] == 0x61.toByte()
    }

    fun receivedAllData(data: ByteArray): Boolean {
        if (data.size <= 1) return false

        // Equal first two bytes mark the final chunk, so a chunk starting 5,5 completes while 4,5
        // keeps receiving. Chunks of one byte or less change nothing, and chunks that arrive after
        // completion are still appended.
        stateMachine = if (data[0] == data[1]) {
            StateMachine.Complete
        } else {
            StateMachine.Receiving
        }

        receivedBytes.write(data, 2, data.size - 2)

        return stateMachine == StateMachine.Complete
    }

    fun getReceivedData(): ByteArray? {
        if (stateMachine == StateMachine.Complete) {
            return receivedBytes.toByteArray()
        }
        return null
    }

    fun bufferReset() {
        receivedBytes = ByteArrayOutputStream()
        stateMachine = StateMachine.IDLE
    }

    fun getOssResponse(mobileNonce: ByteArray?, currentFw: Int): ByteArray {
        val data = getReceivedData() ?: run {
            bufferReset()
            return RESPONSE_ERROR.NO_RESPONSE.value
        }

        if (data.isEmpty() || (data[0] != DOMProtocol.ACCESS_ENTRY_TYPE_NEW_VERSION && data[0] != DOMProtocol.ACCESS_ENTRY_TYPE)) {
            bufferReset()
            return RESPONSE_ERROR.NOT_ACCESS_ENTRY_RESPONSE.value
        }

        // On older firmware, a response with byte 16 equal to 2 returns the slice at 16 without a
        // reset. Each size check equals start plus count, for example 16 + 11 = 27.
        if (currentFw <= DOMProtocol.ossFwRevStart) {
            if (data.size >= 27 && data[16] == 0x02.toByte()) {
                return Common.extractBytes(data, 16, 11)
            }
        } else if (data.size == DOMProtocol.OSS_RESPONSE_SIZE && data[16] == 0x02.toByte()) {
            val nonce = Common.extractBytes(data, 17, 4)
            // A null mobileNonce throws NullPointerException here. Neither the matching nor the
            // mismatching nonce resets the buffer.
            if (Common.compareTwoArrays(mobileNonce!!, nonce))
                return Common.extractBytes(data, 17, 38)

            return RESPONSE_ERROR.NONCE_NOT_CORRECT.value
        }

        // Drops 17 leading and 4 trailing bytes, so a 30-byte message yields 9 bytes, since 17 + 9
        // = 26. Both outcomes reset the buffer.
        return (if (data.size >= 21) Common.extractBytes(
            data,
            17,
            data.size - 21
        ) else RESPONSE_ERROR.NO_RESPONSE.value).also {
            bufferReset()
        }
    }
    fun getOssResponse(): ByteArray {
        LogUtil.d("DTS-Parser", "getOssResponse size=${getReceivedData()?.size}", eventId = EventID.NOT_SPECIFIED)
        // Unlike the two-argument overload, this one never resets the buffer.
        val data = getReceivedData() ?: return RESPONSE_ERROR.NO_RESPONSE.value

        return if (data.size >= 21) Common.extractBytes(data, 17, data.size - 21) else RESPONSE_ERROR.NO_RESPONSE.value
    }
    fun getReceivedNonce(): ByteArray? {
        if (stateMachine == StateMachine.Complete) {
            return receivedBytes.toByteArray().let { bytes ->
                if (bytes.size >= 33) Common.extractBytes(bytes, 17, 16) else null
            }
        }
        return null
    }

    fun getAliveRequestResponse(): ByteArray? {
        if (stateMachine == StateMachine.Complete) {
            // 204 = 16 + 188, so the slice fits.
            return receivedBytes.toByteArray().let { bytes ->
                if (bytes.size >= 204) Common.extractBytes(bytes, 16, 188) else null
            }
        }
        return null
    }

}
