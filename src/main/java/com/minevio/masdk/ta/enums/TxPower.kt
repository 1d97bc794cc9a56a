/*
 * Transmit power levels, each paired with a two-character uppercase hex string, with a reverse
 * lookup from that string.
 */
package com.minevio.masdk.ta.enums

/** Public . */
enum class TxPower(val value: String) {
    dBm_0("00"),
    dBm_MINUS_4("FC"),
    dBm_MINUS_8("F8"),
    dBm_MINUS_12("F4"),
    dBm_MINUS_16("F0"),
    dBm_MINUS_20("EC"),
    dBm_MINUS_40("D8");


    companion object {
        /**
         * Internal . @suppress .
         */
        fun valueOfHex(value: String?): TxPower? {
            // The input is uppercased before comparing, so "fc" matches dBm_MINUS_4. Null or
            // unknown input yields null.
            return TxPower.entries.firstOrNull { it.value == value?.uppercase() }
        }
    }
}
