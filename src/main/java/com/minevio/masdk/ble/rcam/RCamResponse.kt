/*
 * Parses one received RCam frame. It checks the start and end markers, verifies the XOR BCC and
 * accepts only the two known command bytes. It then reads sequence, address, length, command and
 * status from fixed header offsets and turns the body into a typed BleResponse. When any check
 * fails, the fields keep their defaults and valid stays false, which RCamManager.dataReceived uses
 * to reject the frame. The status text is derived from stat once parsing has finished.
 */
package com.minevio.masdk.ble.rcam

import com.minevio.masdk.ble.rcam.BlePacket.BleCommand
import com.minevio.masdk.ble.rcam.BlePacket.RCamCommand
import no.nordicsemi.android.ble.data.Data

class RCamResponse(packet: Data? = null) : RCamPacket() {
    /**
     * Set only when framing, BCC and command byte all pass; bleResponse can still be null while
     * valid is true.
     */
    var valid: Boolean = false

    private var seq: Int = -1

    private var addr: Int = -1

    private var computedBcc: Int = -1

    var length: Int = 0

    var cmd: Int = 0

    /**
     * Stays -1 on a rejected frame, and status maps that to "ERROR UNKNOWN".
     */
    var stat: Int = -1

    var data: Data? = null

    private var bcc: Int = 0

    var bleResponse: BleResponse? = null

    init {
        packet?.apply {
            val capacity = this.size()
            if (isValidRcamPacket(this)) {
                bcc = this.getIntValue(Data.FORMAT_UINT8, capacity - 2) ?: -1
                // The BCC covers indices 1 through capacity-3, which is everything between the
                // 0x02 marker and the BCC byte at capacity-2.
                computedBcc = this.xor(1, capacity - 3)

                if (bcc == computedBcc) {
                    cmd = this.getIntValue(Data.FORMAT_UINT8, 5) ?: -1
                    if (cmd == RCamCommand.BLECOMMAND.value || cmd == RCamCommand.BLEDATA.value) {
                        valid = true
                        seq = this.getIntValue(Data.FORMAT_UINT8, 1) ?: -1
                        addr = this.getIntValue(Data.FORMAT_UINT8, 2) ?: -1
                        length = this.readIntValue(3)
                        cmd = this.getIntValue(Data.FORMAT_UINT8, 5) ?: -1
                        stat = this.getIntValue(Data.FORMAT_UINT8, 6) ?: -1

                        // length counts the command and status bytes, so the body runs from index
                        // 7 up to length+5 exclusive and must be non-empty and end before the BCC.
                        // A 12-byte frame with length 5 has its body at indices 7 to 9, the BCC at
                        // 10 and 0x03 at 11.
                        if (length > 2 && length + 5 <= capacity - 2) {
                            this@RCamResponse.data = Data(this.value?.copyOfRange(7, length + 5))
                            bleResponse = create(cmd, Data(this.value?.copyOfRange(7, length + 5)))
                        }
                    }
                }
            }
        }
    }

    private fun isValidRcamPacket(data: Data): Boolean {
        return data.size() >= 8 &&
                data.getIntValue(Data.FORMAT_UINT8, 0) == 0x02 &&
                data.getIntValue(Data.FORMAT_UINT8, data.size() - 1) == 0x03
    }

    /**
     * BLECOMMAND bodies carry the BleCommand in their first byte and BLEDATA bodies carry it at
     * byte 2, where only TOKEN is recognised.
     */
    private fun create(cmd: Int, data: Data): BleResponse? {
        return when (cmd) {
            RCamCommand.BLECOMMAND.value -> create(data)
            RCamCommand.BLEDATA.value -> createCrypted(data)
            else -> null
        }
    }

    private fun create(data: Data): BleResponse? {
        return when (data.getIntValue(Data.FORMAT_UINT8, 0)) {
            BleCommand.INIT.value -> BleResponseInit(data)
            BleCommand.CONNECT.value -> BleResponseConnect(data)
            BleCommand.EXCHANGE.value -> BleResponseExchangeKeys(data)
            BleCommand.SETID.value -> BleResponseSetId(data)
            BleCommand.ASSIGN.value -> BleResponseAssign(data)
            BleCommand.IDENTIFY_READER.value -> BleResponseIdentifyReader(data)
            BleCommand.GET_OPERATION_RESULT.value -> BleResponseGetOperationResult(data)
            BleCommand.SET_TX_POWER.value -> BleResponseSetTxPower(data)
            BleCommand.GET_TX_POWER.value -> BleResponseGetTxPower(data)
            BleCommand.EXIT_CONFIG_MODE.value -> BleResponseExitConfigMode(data)
            else -> null
        }
    }

    private fun createCrypted(data: Data): BleResponse? {
        return when (data.getIntValue(Data.FORMAT_UINT8, 2)) {
            BleCommand.TOKEN.value -> BleResponseToken(data)
            else -> null
        }
    }

    /**
     * Initialised after the init block because Kotlin runs property initialisers and init blocks
     * in textual order; above init it would always see stat = -1 and read "ERROR UNKNOWN".
     */
    val status: String = when (stat) {
        0 -> "OK"
        240 -> "ERROR PARAMETERS"
        241 -> "ERROR RCAMID"
        242 -> "ERROR SCRIPTID"
        243 -> "ERROR NORESPONSE"
        244 -> "ERROR TIMEOUT"
        245 -> "BUSY"
        246 -> "ERROR RESPONSWTX"
        247 -> "ERROR NOTIMPLEMENTED"
        251 -> "REBOOTED"
        252 -> "RESPONSECRC"
        else -> "ERROR UNKNOWN"
    }

    /**
     * For log output only; byte values print as two hex digits and Int values as at least four.
     */
    override fun toString(): String {
        return "RCamResponse(cmd=${cmd.toHex()}, status=$status, stat=${stat.toHex()}, length=${length.toHex()}, bcc=${bcc.toHex()})"
    }
}
