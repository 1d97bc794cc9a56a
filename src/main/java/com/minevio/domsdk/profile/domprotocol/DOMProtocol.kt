/*
 * Parses a lock's BLE advertisement into its DST, SRC and firmware version, then builds command
 * packets for that lock and splits them into numbered chunks. The constructor runs
 * setLockDataFromAdv before it chooses the entry type, because that choice reads the firmware
 * version extracted from the advertisement. Each command goes through generateCommand, which picks
 * the entry type again, wraps the payload with p7Layer and p4Layer, appends a CRC and passes the
 * bytes to generateChunks. The OSS token path also signs its data through the Xsalsa instance,
 * which setXsalsaKeyPair can replace. Companion helpers cut fields out of hex response strings.
 */
package com.minevio.domsdk.profile.domprotocol

import com.minevio.domsdk.profile.Xsalsa
import com.minevio.masdk.utils.LogUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.zip.CRC32

class DOMProtocol(advData: ByteArray, moKey: Xsalsa.KeyPair?, config: Boolean) {

    companion object {

        private const val TAG = "DOM-PROTOCOL"
        private const val EVENT_TAG = "DOM-EVENT"
        const val OPEN_COMMAND: Byte = 0xa7.toByte()
        const val REQUEST_NONCE_COMMAND: Byte = 0x01
        const val SEND_TOKEN_COMMAND: Byte = 0x02
        const val OSS_COMMAND = 0x7b.toByte()

        const val SEND_ALIVE_REQUEST = 0x62.toByte()
        const val OSS_RESPONSE_SIZE = 59
        const val NONCE_SIZE = 4
        val DOM_MANID = byteArrayOf(0x04, 0xCF.toByte())
        val UNASSIGN_ID = byteArrayOf(0x00, 0x00, 0x00, 0x00)

        const val PACKET_TYPE: Byte = 0x00
        const val MASTER_ENTRY_TYPE: Byte = 0x01
        const val ACCESS_ENTRY_TYPE: Byte = 0x80.toByte()
        const val ACCESS_ENTRY_TYPE_NEW_VERSION: Byte = 0x82.toByte()
        const val ACCESS_RESPONSE_COMMAND: Byte = 0x02
        const val SN_READER_RESPONSE_LEN = 16


        /**
         * Any string shorter than 42 characters yields "No card"; otherwise the 14 characters at
         * indices 8 to 21 are returned.
         */
        @JvmStatic
        fun getCalamityCard(data: String) = if (data.length < 42) "No card" else
            data.substring(8, 22)


        const val FRAME_MAX_SIZE = 18

        const val HISEC_MIN_DELAY = 0
        const val HISEC_DEFAULT_DELAY = 400
        const val HISEC_MAX_DELAY = 500

        const val HISEC_READER: Byte = 0xF9.toByte()
        const val ossFwRevStart: Int = 8797

        /**
         * Returns the input unchanged unless it is exactly 16 characters long and count is
         * positive. The two 8-character halves become from and to. If from minus count is still
         * positive, that difference is the new value; otherwise from minus to is used. For
         * example, from 10 with count 3 gives 7, while from 2 with count 5 gives from minus to.
         * The result is byte-reversed and appended to the untouched left half.
         */
        @JvmStatic
        fun parseEventAddress(addressRange: String, count: Int): String {
            LogUtil.d(EVENT_TAG, "received data $addressRange")
            if (addressRange.length != 16)
                return addressRange

            if (count <= 0)
                return addressRange

            val leftAddr = addressRange.substring(0, 8)
            val from = Common.reverseBytes(Common.strToBytes(leftAddr))
            val to = Common.reverseBytes(Common.strToBytes(addressRange.substring(8, 16)))

            val byteBuffer = ByteBuffer.allocate(4)
            byteBuffer.putInt(
                if (Common.bytesToInt(from) - count > 0)
                    Common.bytesToInt(from) - count
                else
                    Common.bytesToInt(from) - Common.bytesToInt(to)
            )
            byteBuffer.rewind()
            val address = leftAddr + Common.extractId(Common.reverseBytes(byteBuffer.array()))

            LogUtil.d(EVENT_TAG, "count: $count")
            LogUtil.d(EVENT_TAG, "from: " + Common.print(from))
            LogUtil.d(EVENT_TAG, "to: " + Common.print(to))
            LogUtil.d(EVENT_TAG, "[event bytes]: $address")
            return address
        }
    }

    private val APPLE_ID = byteArrayOf(0x00, 0x4C)
    private val APPLE_ID_REVERSED = byteArrayOf(0x4C, 0x00)
    private var isConfigMode: Boolean = config
    /**
     * This is the entry type written into each packet; init sets it, and every generateCommand
     * call sets it again.
     */
    private var srcType: Byte = 0x00

    /**
     * Holds the hex dump of the last full packet before chunking; it stays empty until the first
     * command is generated.
     */
    var rawDomPacket: String = ""
        private set

    lateinit var dst: ByteArray
        private set
    lateinit var src: ByteArray
        private set
    private var fwVersion: ByteArray? = null
    var isIBeaconType: Boolean = false
        private set
    var isToggleModeEnabled: Boolean = false
        private set

    /**
     * Looked up by the first DST byte; a byte that is not listed gives null from
     * getLockTypeString.
     */
    private var locksTypes: Map<Byte, String> = hashMapOf(
        Pair(0x66.toByte(), "controller"),
        Pair(0x65.toByte(), "reader"),
        Pair(0xa3.toByte(), "cylinder"),
        Pair(0x7f.toByte(), "handle")
    )
    private var xsalsa: Xsalsa? = null


    /**
     * Both getters read dst[0], so they see a zero byte when no lock data was found in the
     * advertisement.
     */
    fun getLockTypeByte() = this.dst[0]
    fun getLockTypeString() = locksTypes[this.dst[0]]

    /**
     * The Lock have default ID 00.00.00.00 so if the id is different from
     * this value, this means that lock is already assigned.
     */
    fun isAssigned() = !(Common.compareTwoArrays(this.src, UNASSIGN_ID))

    /**
     * setLockDataFromAdv must run first, because the entry type choice reads the firmware version
     * it extracts. The Xsalsa instance is created even when moKey is null.
     */
    init {
        setLockDataFromAdv(advData)
        if (!isConfigMode) {
            // Firmware versions above ossFwRevStart select the newer access entry type; config
            // mode always uses MASTER_ENTRY_TYPE.
            this.srcType = if (getFwVersion() > ossFwRevStart)
                ACCESS_ENTRY_TYPE_NEW_VERSION
            else
                ACCESS_ENTRY_TYPE
        } else {
            this.srcType = MASTER_ENTRY_TYPE
        }

        this.xsalsa = Xsalsa(moKey)
    }

    /**
     * Reads the two firmware bytes little-endian. Bytes 0x5D, 0x22 give 0x225D = 8797, which
     * equals ossFwRevStart and so selects the older access entry type. A zero value is reported as
     * 8873, which is above that threshold; a null or empty array gives 0.
     */
    fun getFwVersion(): Int {
        if (this.fwVersion != null) {
            if (this.fwVersion?.isNotEmpty()!!) {
                val major: Int =
                    (this.fwVersion!![1].toInt() and 0xff) shl 8 or (this.fwVersion!![0].toInt() and 0xff)
                return if (major == 0) 8873 else
                    major
            }
        }
        return 0
    }

    fun setXsalsaKeyPair(keypair: Xsalsa.KeyPair) {
        this.xsalsa = Xsalsa(keypair)
    }

    fun getSnReader(timeout: Byte) = this.generateCommand(HISEC_READER, byteArrayOf(0x00), PACKET_TYPE, timeout)

    /**
     * Responses of at least 16 characters yield the 10 characters at indices 6 to 15; shorter ones
     * yield "None".
     */
    fun getSerialnumberOfReader(response: String): String {
        return if (response.length >= SN_READER_RESPONSE_LEN) {
            response.substring(6, 6 + 10)
        } else "None"
    }

    /**
     * A null argument throws through the non-null assertion.
     */
    fun setSRC(src: String?) {
        this.src = Common.strToBytes(src!!)
    }

    fun openDoor(timeout: Byte) = this.generateCommand(OPEN_COMMAND, byteArrayOf(0x00), PACKET_TYPE, timeout)
    fun requestAlive(timeout: Byte): List<ByteArray> {
        val os = ByteArrayOutputStream()
        // Payload is 0x03, the 5-byte DST, then 12 zero bytes: 18 bytes in total.
        os.write(byteArrayOf(0x03))
        os.write(this.dst)
        os.write(ByteArray(12))
        return this.generateCommand(SEND_ALIVE_REQUEST, os.toByteArray(), PACKET_TYPE, timeout)
    }

    fun requestNonce(timeout: Byte) =
        this.generateCommand(OSS_COMMAND, byteArrayOf(REQUEST_NONCE_COMMAND), PACKET_TYPE, timeout)


    /**
     * The signed data is taToken, then mobileNonce (only when the firmware version exceeds
     * ossFwRevStart), then nonce. The frame is SEND_TOKEN_COMMAND followed by that data and its
     * signature, and it is sent under OSS_COMMAND. A missing Xsalsa instance throws Error, and a
     * failed signature throws IOException.
     */
    fun generateOssToken(timeout: Byte, taToken: ByteArray, nonce: ByteArray, pubKey: ByteArray, mobileNonce: ByteArray): MutableList<ByteArray> {

        val signedOut = ByteArrayOutputStream()
        val frame = ByteArrayOutputStream()

        if (xsalsa == null)
            throw Error("Xsalsa instance is not initialized yet")

        signedOut.write(taToken)

        if (this.getFwVersion() > ossFwRevStart)
            signedOut.write(mobileNonce)

        signedOut.write(nonce)

        val signedData = signedOut.toByteArray()
        val signature = this.signMessage(signedData, pubKey) ?: throw IOException("Signing the token failed")

        frame.write(SEND_TOKEN_COMMAND.toInt())
        frame.write(signedOut.toByteArray())
        frame.write(signature)

        return this.generateCommand(OSS_COMMAND, frame.toByteArray(), PACKET_TYPE, timeout)
    }

    /**
     * Every chunk starts with its 1-based index and the total count, followed by at most
     * FRAME_MAX_SIZE packet bytes. A 40-byte packet gives a count of 3 and chunks carrying 18, 18
     * and 4 bytes, with headers 1/3, 2/3 and 3/3. Packets of 18 bytes or fewer, including empty
     * ones, become a single chunk headed 1/1. Index and count are each written as a single byte.
     */
    protected fun generateChunks(packet: ByteArray): MutableList<ByteArray> {
        val out = mutableListOf<ByteArray>()

        if (packet.size > FRAME_MAX_SIZE) {
            val partsSize = Math.ceil((packet.size.toDouble() / FRAME_MAX_SIZE.toDouble())).toInt()
            var offset = 0
            var framePart = 0

            do {
                val byteArrayOutputStream = ByteArrayOutputStream()
                byteArrayOutputStream.write(byteArrayOf((framePart + 1).toByte(), partsSize.toByte()))
                // The last piece is added here and the loop is left by break; the while condition
                // only bounds the loop.
                if (packet.size - offset <= FRAME_MAX_SIZE) {
                    byteArrayOutputStream.write(Common.extractBytes(packet, offset, packet.size - offset))
                    out.add(framePart, byteArrayOutputStream.toByteArray())
                    break
                } else {
                    byteArrayOutputStream.write(Common.extractBytes(packet, offset, FRAME_MAX_SIZE))
                    out.add(framePart, byteArrayOutputStream.toByteArray())
                }
                framePart += 1
                offset += FRAME_MAX_SIZE
            } while (framePart <= partsSize)

        } else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            byteArrayOutputStream.write(byteArrayOf(0x01, 0x01))
            byteArrayOutputStream.write(packet)
            out.add(0, byteArrayOutputStream.toByteArray())
        }

        return out
    }

    /**
     * The payload must not be null. The entry type is chosen from the command byte: OSS_COMMAND,
     * or a command byte equal to REQUEST_NONCE_COMMAND, ignores config mode, while other commands
     * use MASTER_ENTRY_TYPE in config mode. This relies on dst and src being set, which init
     * always does.
     */
    protected fun generateCommand(command: Byte, data: ByteArray?, typePacket: Byte, timeout: Byte): MutableList<ByteArray> {
        val p7 = p7Layer(command, data!!)

        when (command) {
            OSS_COMMAND, REQUEST_NONCE_COMMAND -> {
                this.srcType = if (getFwVersion() > ossFwRevStart) ACCESS_ENTRY_TYPE_NEW_VERSION
                else
                    ACCESS_ENTRY_TYPE
            }
            else -> {
                if (!isConfigMode) {
                    this.srcType =
                        if (getFwVersion() > ossFwRevStart) ACCESS_ENTRY_TYPE_NEW_VERSION
                        else
                            ACCESS_ENTRY_TYPE
                } else {
                    this.srcType = MASTER_ENTRY_TYPE
                }
            }

        }

        val p4Data = p4Layer(this.srcType, dst, src, typePacket, timeout, p7).getData()
        // The CRC covers only the p4Layer output and is appended after it, so chunking splits the
        // data and the CRC together.
        val crc = this.calculateCRC(p4Data)
        val stream = ByteArrayOutputStream()

        stream.write(p4Data)
        stream.write(crc)

        this.rawDomPacket = Common.printHexPretty(stream.toByteArray())
        LogUtil.d(TAG, "dom-packet: ${this.rawDomPacket}")
        return this.generateChunks(stream.toByteArray())
    }

    fun getChunks(data: String?) = this.generateChunks(Common.strToBytes(data!!))

    /**
     * Offsets are relative to the marker index found in the advertisement; a start of -1 fills in
     * zeroed arrays instead.
     */
    private fun setValues(data: ByteArray, start: Int) {
        if (start == -1) {
            dst = ByteArray(5)
            src = ByteArray(4)
            fwVersion = ByteArray(2)
        } else {
            var dstOffset = start + 4
            var srcOffset = start + 9
            var fwVersionOffset = start + 22

            // In the iBeacon layout a toggle flag sits where DST would begin, so DST and SRC move
            // one byte later, and the firmware bytes sit at start + 14 instead of start + 22.
            if (isIBeaconType) {
                this.isToggleModeEnabled = data[dstOffset].compareTo(0x01) == 0
                dstOffset += 1
                srcOffset += 1
                fwVersionOffset -= 8
            }


            this.dst = Common.extractBytes(data, dstOffset, 5)
            this.src = Common.extractBytes(data, srcOffset, 4)
            this.fwVersion = Common.extractBytes(data, fwVersionOffset, 2)
        }
    }

    /**
     * Checks three bytes from index: 0x16 followed by the two DOM_MANID bytes.
     */
    private fun isDomManID(data: ByteArray, index: Int) =
        data[index].compareTo(0x16) == 0 && data[index + 1].compareTo(DOM_MANID[0]) == 0 && data[index + 2].compareTo(
            DOM_MANID[1]
        ) == 0

    /**
     * Bytes 5 and 6 decide the layout by matching APPLE_ID in either byte order. The first
     * matching marker index with enough bytes after it is used. Empty data, no match, or any
     * exception while reading ends in zeroed values, so dst, src and fwVersion are always set
     * afterwards.
     */
    private fun setLockDataFromAdv(data: ByteArray) {

        try {
            if (data.isNotEmpty()) {

                this.isIBeaconType = Common.extractBytes(data, 5, 2).run {
                    Common.compareTwoArrays(this, APPLE_ID) || Common.compareTwoArrays(
                        this,
                        APPLE_ID_REVERSED
                    )
                }

                if (this.isIBeaconType) {
                    for (i in data.indices) {
                        if (isDomManID(data, i) && data.size >= i + 15) {
                            this.setValues(data, i) // set the data to variables
                            return
                        }
                    }
                } else {
                    // Outside the iBeacon layout, the marker is the first 0xFF byte that has at
                    // least 23 bytes from it to the end.
                    for (i in data.indices) {
                        if (data[i] == 0xFF.toByte()) {
                            if (data.size >= i + 23) {
                                this.setValues(data, i) // set the data to variables
                                return
                            }
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            LogUtil.e(TAG, ex.toString(), ex)
        }
        this.setValues(data, -1) // set the data to 0
    }




    /**
     * The CRC32 value is converted with Common.longToBytes and then passed through
     * Common.swapXor32 before use.
     */
    protected fun calculateCRC(frame: ByteArray): ByteArray {
        val crc32 = CRC32()
        crc32.update(frame)
        return Common.swapXor32(Common.longToBytes(crc32.value))
    }

    /**
     * Returns NONCE_SIZE (4) random bytes.
     */
    fun generateNonce() = Common.generateRandomBytes(NONCE_SIZE)

    /**
     * Any exception from signing is logged and turned into null, which generateOssToken reports as
     * an IOException.
     */
    private fun signMessage(msg: ByteArray, pubKeyLock: ByteArray) =
        try {
            this.xsalsa!!.signMessage(msg, pubKeyLock)
        } catch (ex: Exception) {
            LogUtil.d(TAG, "signMessage: " + ex.message, ex)
            null
        }
}
