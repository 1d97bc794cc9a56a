// Stand-in for a BLE door reader (a device, not its firmware), through Radio. It advertises as the
// generic or the beacon firmware does, and answers the app's RCAM frames: a challenge on CONNECT,
// an acknowledgement per token chunk, its key on key exchange, its TX power, and the operation
// results the app asks for (3 after an access token, 5 after assign, 7 after an unassign token,
// 9 after setting the TX power).
package stubs.ble

import com.google.protobuf.ByteString
import com.thksecurity.masdk.TokenProtos
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.UUID

class DoorReader(
    address: String,
    @Volatile var id: String,
    @Volatile var assigned: Boolean = true,
    private val beacon: Boolean = false,
    private val type: String = "IX30"
) : BleDevice(address) {
    /** The tokens the reader took whose random part was its challenge, as parsed. */
    val tokens: MutableList<TokenProtos.Token> = mutableListOf()
    @Volatile var txPower: Int = 0xF0
    /** The organisation key a key exchange brought. */
    @Volatile var organisationKey: ByteArray? = null
    val publicKey: ByteArray = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        .generateKeyPair().public.let { it as ECPublicKey }.w.let { fixed(it.affineX.toByteArray()) + fixed(it.affineY.toByteArray()) }

    private var challenge = ByteArray(0)
    private val chunks = ByteArrayOutputStream()
    private var operationResult = 0
    private var pendingTokenFor = 0

    override val serviceUuid: UUID = UUID.fromString(if (beacon) "0000fce7-0000-1000-8000-00805f9b34fb" else "544b4801-0000-4095-ac32-107f1b1daa71")
    private val writeUuid: UUID = UUID.fromString(if (beacon) "00004802-0000-1000-8000-00805f9b34fb" else "544b4802-0000-4095-ac32-107f1b1daa71")
    private val notifyUuid: UUID = UUID.fromString(if (beacon) "00004803-0000-1000-8000-00805f9b34fb" else "544b4803-0000-4095-ac32-107f1b1daa71")
    override val characteristics = listOf(writeUuid, notifyUuid)

    override fun advertisement(): ByteArray {
        val flags = ad(0x01, byteArrayOf(0x06))
        if (!beacon) {
            val name = "${type}_${if (assigned) "ID" else "SN"}$id"
            return flags + ad(0x09, name.toByteArray()) + ad(0x07, uuidBytes(serviceUuid))
        }
        val typeByte: Byte = if (type == "IX10") 0x09 else 0x00
        val data = byteArrayOf(0xE7.toByte(), 0xFC.toByte(), if (assigned) 1 else 0) + id.padEnd(10).take(10).toByteArray() +
            byteArrayOf(txPower.toByte(), typeByte)
        return flags + ad(0x09, "TKH".toByteArray()) + ad(0x03, byteArrayOf(0xE7.toByte(), 0xFC.toByte())) + ad(0x16, data)
    }

    override fun onWrite(characteristic: UUID, value: ByteArray) {
        // 02 80 00 LEN_hi LEN_lo PAYLOAD BCC 03
        val payload = value.copyOfRange(5, value.size - 2)
        when (payload[0].toInt() and 0xFF) {
            0xBC -> command(payload[1].toInt() and 0xFF, payload.copyOfRange(2, payload.size))
            0xBD -> tokenChunk(payload)
        }
    }

    private fun command(command: Int, data: ByteArray) {
        val reply: ByteArray = when (command) {
            0x02 -> {
                challenge = ByteArray(4).also { SecureRandom().nextBytes(it) }
                chunks.reset()
                challenge
            }
            0x03 -> {
                organisationKey = data
                publicKey
            }
            0x04 -> {
                id = String(data)
                ByteArray(0)
            }
            0x05 -> {
                assigned = true
                operationResult = 5
                ByteArray(0)
            }
            0x07 -> byteArrayOf(operationResult.toByte(), 0)
            0x08 -> {
                txPower = data[0].toInt() and 0xFF
                operationResult = 9
                ByteArray(0)
            }
            0x09 -> byteArrayOf(txPower.toByte())
            else -> ByteArray(0)
        }
        notify(notifyUuid, frame(byteArrayOf(0xBC.toByte(), 0, command.toByte()) + reply))
    }

    /** BD <id|count|index> <size> 01 <bytes>: acknowledged with the same header and a status. */
    private fun tokenChunk(payload: ByteArray) {
        val header = payload[1].toInt() and 0xFF
        chunks.write(payload, 4, payload.size - 4)
        var status = 0
        if ((header and 0x07) == ((header shr 3) and 0x07)) {
            val bytes = chunks.toByteArray()
            status = runCatching { TokenProtos.Token.parseFrom(bytes) }.getOrNull()
                ?.takeIf { it.mobileDevice.data.random == ByteString.copyFrom(challenge) }
                ?.also { synchronized(tokens) { tokens += it } }
                ?.let { 0 } ?: 1
            // The TA's part (field 1) names the token's command, e.g. "ACCESS:tok-1".
            val command = taPart(bytes).substringBefore(':')
            operationResult = when {
                status != 0 -> 4
                command == "UNASSIGN" -> 7.also { assigned = false }
                command == "CONFIG" -> 9
                else -> 3
            }
        }
        notify(notifyUuid, frame(byteArrayOf(0xBD.toByte(), 0, payload[1], payload[2], payload[3], status.toByte())))
    }

    companion object {
        /** 02 seq addr LEN_hi LEN_lo <BC|BD> stat DATA BCC 03; LEN counts from BC/BD up to the BCC. */
        fun frame(body: ByteArray): ByteArray {
            val head = byteArrayOf(0x02, 0, 0, (body.size shr 8).toByte(), body.size.toByte())
            val bcc = (head.drop(1) + body.toList()).fold(0) { acc, b -> acc xor (b.toInt() and 0xFF) }
            return head + body + byteArrayOf(bcc.toByte(), 0x03)
        }

        /** Field 1 of a serialized token, read from its top-level length-delimited fields. */
        fun taPart(token: ByteArray): String {
            var i = 0
            fun varint(): Int {
                var value = 0
                var shift = 0
                while (true) {
                    val b = token[i++].toInt() and 0xFF
                    value = value or ((b and 0x7F) shl shift)
                    if (b < 0x80) return value
                    shift += 7
                }
            }
            while (i < token.size) {
                val tag = varint()
                val length = varint()
                if (tag == 0x0a) return String(token, i, length)
                i += length
            }
            return ""
        }

        private fun fixed(bytes: ByteArray) = ByteArray(32).also { bytes.takeLast(32).toByteArray().copyInto(it, 32 - minOf(32, bytes.size)) }
    }
}
