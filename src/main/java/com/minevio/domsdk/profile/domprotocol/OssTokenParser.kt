/*
 * Decodes a lock's access response into typed fields and turns its codes into reason text, a
 * resend decision or an SDK error. The constructor wraps the bytes in a little-endian buffer, runs
 * the length check and parses only if it passes, so after a wrong length every field keeps its
 * zero default. The query methods read the parsed ResponseType, while getSdkError and
 * isResponseValid read the buffer again and rewrite the validity flag on each call.
 */
package com.minevio.domsdk.profile.domprotocol

import com.minevio.masdk.SdkError
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * ByteBuffer.wrap keeps ossResponse as its backing array, so later writes to the caller's array
 * show through buffer.
 */
class OssTokenParser(ossResponse: ByteArray) {
    private val TAG = "DOM-OSS-DTS"
    /**
     * Only an array of exactly this size is parsed; the fields read cover its first 22 bytes.
     */
    private val OSS_RESPONSE_LEN = 38
    var parsedResponse: Array<String> = arrayOf()
    /**
     * setResponseValid can change this, but the next isResponseValid() call recomputes it from the
     * buffer length.
     */
    private var isResponseValid: Boolean
    fun setResponseValid(responseValid: Boolean) {
        isResponseValid = responseValid
    }

    /**
     * The capacity of a wrapped buffer is the array size, so the result depends only on the
     * length, never on the content.
     */
    fun isResponseValid(): Boolean {
        return if (buffer.capacity() == OSS_RESPONSE_LEN) {
            LogUtil.d(TAG, "valid oss response")
            isResponseValid = true
            true
        } else {
            isResponseValid = false
            LogUtil.e(TAG,"invalid oss response len= ${buffer.capacity()}")
            false
        }
    }

    private var buffer: ByteBuffer
    private var response: ResponseType

    /**
     * Runs after TAG and OSS_RESPONSE_LEN are set but before the reason tables further down are
     * built, so nothing called from here may use those tables.
     */
    init {
        LogUtil.d(TAG, "OssResponse ${Common.printHexPretty(ossResponse)}")
        buffer = ByteBuffer.wrap(ossResponse).order(ByteOrder.LITTLE_ENDIAN)
        response = ResponseType()
        isResponseValid = false
        if (isResponseValid()) {
            parseOssResponse()
        }
    }

    /**
     * True only for validation codes 0x01 and 0x02; an unparsed response holds 0 and gives false.
     */
    fun getResendTokenRequired(): Boolean {
        val invalidTokenIdentifiers = listOf(
            PacketValidation.NONCE_EXPIRED.validationCode,
            PacketValidation.NONCE_INCORRECT.validationCode
        )

        return response.customLogData.packetValidation in invalidTokenIdentifiers
    }

    /**
     * A failing packet validation takes priority over the lock code: validation 2 returns
     * "NONCE_INCORRECT" and an unlisted value returns "UNKNOWN". Otherwise code 129 with info 4
     * gives "Outside a valid week schedule interval".
     */
    fun getReason() : String {

        if (response.customLogData.packetValidation != PacketValidation.SUCCESS.validationCode) {
            val code = PacketValidation.fromCode(response.customLogData.packetValidation).getCode(true)
            LogUtil.d(TAG, "Invalid response packet, code: [$code] ", null, EventID.NOT_SPECIFIED)
            return "$code"
        }

        val reasonText: String?
        when (response.customLogData.code) {
            CodeInfo.ACCESS_DENIED_1.code -> {
                // An info value with no table entry leaves reasonText null, so the result falls to
                // "Unknown [code]".
                val mapStr = byteInfoAccessDenied1[response.customLogData.infoByte]
                reasonText = if (mapStr != null)
                    "access 1 reason: $mapStr"
                else
                    null
            }

            CodeInfo.ACCESS_DENIED_2.code -> {
                val mapStr = byteInfoAccessDenied2[response.customLogData.infoByte]
                reasonText = if (mapStr != null)
                    "access 2 reason: $mapStr"
                else
                    null
            }

            CodeInfo.BATTERY_LOW.code -> {
                reasonText = "Access denied reason: battery low"
            }

            else -> {
                reasonText = "reason: Unknown [${response.customLogData.code}]"
            }
        }

        reasonText?.let { LogUtil.d(TAG, it) }
        return if (reasonText != null)
            // Returns the text after the first ": ", so mapped texts must not contain ": "
            // themselves.
            reasonText.split(": ")[1]
        else if (response.customLogData.code == CodeInfo.BATTERY_LOW.code) {
            "battery low"
        }
        else {
            "Unknown [${response.customLogData.code}]"
        }
    }

    fun getSdkError(): SdkError {
        // A response that passes the length check maps to INVALID_RESPONSE; the check also
        // rewrites the validity flag.
        if (isResponseValid()) {
            return SdkError(SdkError.StatusCode.INVALID_RESPONSE, "")
        }

        // Only reached when the length check failed, so parsing never moved the position. The
        // first byte is read without moving it, so every call gives the same error.
        if (buffer.hasRemaining()) {
            val byte = buffer.get(0)
            if (byte == DtsParser.RESPONSE_ERROR.NO_RESPONSE.value[0]) {
                return SdkError(SdkError.StatusCode.NO_RESPONSE, "")
            } else if (byte == DtsParser.RESPONSE_ERROR.NONCE_NOT_CORRECT.value[0]) {
                return SdkError(SdkError.StatusCode.NONCE_NOT_CORRECT, "")
            }
        }

        // Empty arrays and first bytes matching neither error marker end here.
        return SdkError(SdkError.StatusCode.FAILED_SEND_TOKEN, "")
    }

    /**
     * Keys are the info values sent with code 129.
     */
    private var byteInfoAccessDenied1 = object : HashMap<Int, String>() {
        init {
            put(0, "Generally unauthorised")
            put(1, "Transponder invalid")
            put(2, "Permanently closed ( Tac authorized)")
            put(3, "Permanently closed (Tac unauthorized)")
            put(4, "Outside a valid week schedule interval")
            put(5, "Incorrect reader")
            put(6, "Outside permission period")
            put(7, "Device week schedule")
        }
    }

    /**
     * Keys for code 130; info values 3 to 7 have no text here.
     */
    private var byteInfoAccessDenied2 = object : HashMap<Int, String>() {
        init {
            put(0, "Invalid RTC")
            put(1, "Re-registration")
            put(2, "SPS/Lock")
        }
    }

    /**
     * Values not listed, such as 0 in an unparsed response, are logged and give UNKNOWN.
     */
    fun checkAccessCode() : CodeInfo {
        val code = CodeInfo.valueOf(response.customLogData.code)
        if (code == CodeInfo.UNKNOWN)
            LogUtil.d(TAG,"Unknown lock response code info, value: ${response.customLogData.code} ")

        return code
    }

    /**
     * Reads in order: 4-byte transaction id, 8-byte time, three single bytes, the info byte, a
     * 4-byte number and two single bytes. customLogData is attached only after every read
     * succeeds, so an exception leaves it at defaults and parsedResponse unchanged.
     */
    private fun parseOssResponse() {
        try
        {
            response = ResponseType()
            // The command byte is not part of the response payload
            response.mobileKeyOssDialogCommand = DOMProtocol.ACCESS_RESPONSE_COMMAND
            response.uniqueTransactionId = buffer.int
            response.currentUnixTime = buffer.long
            val customLogData = CustomLogData()
            // Masking with 0xFF turns the signed byte into 0..255, so -127 becomes 129.
            customLogData.contentVersion = buffer.get().toInt() and 0xFF
            customLogData.sfState = buffer.get().toInt() and 0xFF
            customLogData.code = buffer.get().toInt() and 0xFF
            // Only three bits survive the mask, so infoByte is always 0..7.
            customLogData.infoByte = (Common.shiftRightByte(buffer.get(), 5).toInt())  and 0x07
            customLogData.number = buffer.int
            customLogData.batteryWarnLevel = buffer.get().toInt() and 0xFF
            customLogData.packetValidation = buffer.get().toInt() and 0xFF
            response.customLogData = customLogData
            val lines: Array<String> = arrayOf(
                """Command : 0x${response.mobileKeyOssDialogCommand}""".trimIndent(),
                """uniqueTransactionId : 0x${Integer.toHexString(response.uniqueTransactionId).uppercase(Locale.getDefault())}""".trimIndent(),
                """Current unix time 0x${java.lang.Long.toHexString(response.currentUnixTime).uppercase(Locale.getDefault())}""".trimIndent(),
                """CustomLogData.ContentVersion  : ${response.customLogData.contentVersion}""".trimIndent(),
                """CustomLogData.SfState : ${response.customLogData.sfState}""".trimIndent(),
                """CustomLogData.Code : ${response.customLogData.code}""".trimIndent(),
                """CustomLogData.InfoByte : ${response.customLogData.infoByte}""".trimIndent(),
                """CustomLogData.Number : 0x${
                    Integer.toHexString(response.customLogData.number).uppercase(Locale.getDefault())
                }""".trimIndent(),
                """CustomLogData.BatteryWarnLevel : ${response.customLogData.batteryWarnLevel}""",
                """CustomLogData.PacketValidation : ${response.customLogData.packetValidation}"""
            )

            parsedResponse = lines
        }
        catch(e: Exception) {
            LogUtil.e(TAG, e.stackTrace.toString())
        }
        LogUtil.d(TAG, "Parsed Oss Token: ${parsedResponse.contentDeepToString()}")
    }

    enum class PacketValidation(val validationCode: Int) {
        UNKNOWN(-1),
        SUCCESS(0x00),
        NONCE_EXPIRED(0x01),
        NONCE_INCORRECT(0x02),
        TA_ACCESS_NOT_CONFIGURED(0x03),
        TA_SIGNATURE_FAILED(0x04),
        MOBILE_SIGNATURE_FAILED(0x05);

        companion object {
            /**
             * Any value not in the table, negative ones included, gives UNKNOWN.
             */
            fun fromCode(code: Int): PacketValidation = entries.find {
                it.validationCode == code
            } ?: UNKNOWN
        }
        /**
         * NONCE_EXPIRED gives "NONCE_EXPIRED" when asString is true, otherwise 1.
         */
        fun getCode(asString: Boolean = false): Any {
            return if (asString) this.name else this.validationCode
        }
    }

    class ResponseType () {
        var mobileKeyOssDialogCommand: Byte = 0
        var uniqueTransactionId: Int = 0
        var currentUnixTime: Long = 0
        var customLogData: CustomLogData = CustomLogData()
    }

    class CustomLogData() {
        var contentVersion: Int = 0
        var sfState: Int = 0
        var code: Int = 0
        var infoByte: Int = 0
        var number: Int = 0
        var batteryWarnLevel: Int = 0
        var packetValidation: Int = 0
    }

    enum class CodeInfo(val code: Int) {
        UNKNOWN             (-1), // 0xFF
        OFFICE_MODE_ENABLED (117), // 0x75
        OFFICE_MODE_DISABLED(118), // 0x76
        OPEN_COMMAND        (127), // 0x7F
        ACCESS_GRANTED      (128), // 0x80
        ACCESS_DENIED_1     (129), // 0x81
        ACCESS_DENIED_2     (130), // 0x82
        WAKEUP_CARD         (149), // 0x95
        ERROR_DATE_TIME     (186), // 0xBA
        SOFTWARE_RESTART    (208), // 0xD0
        BATTERY_LOW         (221); // 0xDD

        companion object {
            /**
             * Overloads the generated valueOf(String) with an Int lookup; parsed codes lie in
             * 0..255, so UNKNOWN comes from the fallback, never from matching -1.
             */
            fun valueOf(value: Int): CodeInfo {
                return CodeInfo.values().firstOrNull { it.code == value } ?: UNKNOWN
            }
        }
    }


}
