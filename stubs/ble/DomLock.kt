// Stand-in for a DOM lock (a device, not its firmware), through Radio. It advertises as a DOM lock
// (service 0000FD23, manufacturer data 0x04CF with its DST, SRC, firmware and type) and answers
// the frames the app writes to its collector characteristic: a 0x0F acknowledgement for each
// whole frame, a nonce when asked, and after a token an OSS response with the code the owner of
// the stand-in chose (granted, denied with a reason, office mode on or off, battery low).
package stubs.ble

import com.iwebpp.crypto.TweetNaclFast
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID

class DomLock(
    address: String,
    /** The lock's serial number as the app names it: the last four DST bytes, in hex. */
    val serial: String,
    private val type: Int = 0xA3,
    private val firmware: Int = 8800,
    @Volatile var assigned: Boolean = true
) : BleDevice(address) {
    /** The code of the next OSS response: 0x80 granted, 0x81/0x82 denied, 0xDD battery low; a toggle token switches office mode (0x75 on, 0x76 off). */
    @Volatile var answer: Int = 0x80
    /** The reason for a denial, 0..7. */
    @Volatile var info: Int = 1
    @Volatile var officeMode = false
    /** This many tokens are refused as carrying an expired nonce first (packet validation 0x01). */
    @Volatile var expiredNonces = 0
    /** The tokens (TA part) the lock was sent, in order. */
    val tokens: MutableList<ByteArray> = mutableListOf()
    /** The p7 command bytes of every whole frame the lock took. */
    val commands: MutableList<Int> = mutableListOf()
    private val keys = TweetNaclFast.Box.keyPair()
    /** The key the backend holds for the lock, as the reader's publicKey. */
    val publicKeyHex: String = keys.publicKey.joinToString("") { "%02x".format(it) }

    private val sensor: UUID = UUID.fromString("67C8F7DA-28A8-4447-88FE-9B830586F04B")
    private val collector: UUID = UUID.fromString("CF05894C-2633-4D1C-903B-B62935F78F84")
    override val serviceUuid: UUID = UUID.fromString("0000FD23-0000-1000-8000-00805f9b34fb")
    override val characteristics = listOf(sensor, collector)
    private val frame = ByteArrayOutputStream()
    private var lockNonce = ByteArray(16)

    private fun dst(): ByteArray = byteArrayOf(type.toByte()) + serial.chunked(2).map { it.toInt(16).toByte() }

    override fun advertisement(): ByteArray {
        val manufacturer = ByteArray(26)
        byteArrayOf(0xCF.toByte(), 0x04, 0x00).copyInto(manufacturer, 0)
        dst().copyInto(manufacturer, 3)
        (if (assigned) byteArrayOf(0x12, 0x34, 0x56, 0x78) else ByteArray(4)).copyInto(manufacturer, 8)
        byteArrayOf(firmware.toByte(), (firmware shr 8).toByte()).copyInto(manufacturer, 21)
        return ad(0x01, byteArrayOf(0x06)) + ad(0x03, byteArrayOf(0x23, 0xFD.toByte())) + ad(0xFF, manufacturer)
    }

    override fun onWrite(characteristic: UUID, value: ByteArray) {
        // Frames come in chunks headed [part, parts]; the sensor only gets the app's 0x0F acks.
        if (characteristic != collector || value.size < 2) return
        frame.write(value, 2, value.size - 2)
        if (value[0] != value[1]) return
        val whole = frame.toByteArray().also { frame.reset() }
        notify(collector, byteArrayOf(0x0F))
        // p4: DST(5) srcType SRC(4) packetType timeout length; p7: command length data; CRC(4)
        val command = whole[13].toInt() and 0xFF
        synchronized(commands) { commands += command }
        val data = whole.copyOfRange(15, whole.size - 4)
        when {
            command == 0x7B && data[0].toInt() == 0x01 -> {
                lockNonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
                respond(ByteArray(17) + lockNonce)
            }
            command == 0x7B && data[0].toInt() == 0x02 -> {
                // 02 | TA token | mobile nonce (4) | lock nonce (16) | MAC (16)
                val mobileNonce = data.copyOfRange(data.size - 36, data.size - 32)
                synchronized(tokens) { tokens += data.copyOfRange(1, data.size - 36) }
                respond(ossResponse(mobileNonce))
            }
            command == 0x62 || command == 0xF9 -> respond(ByteArray(16) + serial.padEnd(188, '0').toByteArray())
        }
    }

    /** The 59-byte response: the OSS data from byte 17, opening with the mobile nonce. */
    private fun ossResponse(mobileNonce: ByteArray): ByteArray {
        val response = ByteArray(59)
        response[0] = 0x82.toByte()
        response[16] = 0x02
        mobileNonce.copyInto(response, 17)
        val code = if (expiredNonces > 0) 0 else if (answer == 0x80 && tokens.last().isToggle()) {
            officeMode = !officeMode
            if (officeMode) 0x75 else 0x76
        } else answer
        response[31] = code.toByte()
        response[32] = (info shl 5).toByte()
        if (expiredNonces > 0) response[38] = 0x01.toByte().also { expiredNonces-- }
        return response
    }

    private fun ByteArray.isToggle() = String(this).contains("TOGGLE:")

    /** Sends a response on the sensor characteristic in chunks headed [part, parts]. */
    private fun respond(payload: ByteArray) {
        val parts = payload.toList().chunked(18)
        parts.forEachIndexed { index, part ->
            notify(sensor, byteArrayOf((index + 1).toByte(), parts.size.toByte()) + part.toByteArray())
        }
    }
}
