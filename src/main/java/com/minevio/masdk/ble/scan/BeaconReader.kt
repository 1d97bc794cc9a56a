/*
 * Builds a reader description from one BLE scan record by reading a 13-byte service-data block.
 * Bit 0 of the first byte says whether an id is assigned, the next ten bytes are the name, and one
 * byte each follows for transmit power and reader type. Parsing happens once in init, and
 * getGenericName joins the parsed type, an ID or SN marker and the name.
 */
package com.minevio.masdk.ble.scan

import com.minevio.masdk.isBitSet
import com.minevio.masdk.toHexString
import com.minevio.masdk.ble.rcam.toHex
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderType
import no.nordicsemi.android.support.v18.scanner.ScanRecord

data class BeaconReader(val record: ScanRecord) {

    var name: String
    var type: ReaderType
    /**
     * Stays at 0 dBm when the service data is too short or the power byte matches no TxPower hex
     * value.
     */
    var txPower: TxPower = TxPower.dBm_0
    var assigned: Boolean
    /**
     * Set to IBEACON_2 for every record; nothing in the parsed data changes it.
     */
    val fwVersion: DiscoveredReaders.DiscoveredReader.FwVersion = DiscoveredReaders.DiscoveredReader.FwVersion.IBEACON_2

    init {
        // Service data layout: flags byte, 10-byte name, tx power byte, reader type byte
        val serviceData: ByteArray? = record.getServiceData(MaBleScanner.SERVICE_DATA_ID)
        if (serviceData == null || serviceData.size < SERVICE_DATA_LENGTH) {
            LogUtil.e(TAG, "Service data missing or too short (${serviceData?.size ?: 0} bytes)")
            assigned = false
            name = ""
            type = ReaderType.UNKNOWN
        } else {
            val flagBytes = ByteArray(1)
            System.arraycopy(serviceData, 0, flagBytes, 0, 1)
            assigned = flagBytes[0].toInt().isBitSet(0)
            val nameBytes = ByteArray(10)
            System.arraycopy(serviceData, 1, nameBytes, 0, 10)
            // Decodes all ten bytes with the platform default charset and keeps any padding bytes,
            // since nothing is trimmed.
            name = String(nameBytes)
            val txPowerBytes = ByteArray(1)
            System.arraycopy(serviceData, 11, txPowerBytes, 0, 1)
            if(TxPower.valueOfHex(txPowerBytes.toHexString()) != null){
                txPower = TxPower.valueOfHex(txPowerBytes.toHexString())!!
            } else {
                LogUtil.e(TAG,"Unknown value of txPower ${txPowerBytes.toHexString()}. Setting 0dBm")
            }
            val typeBytes = ByteArray(1)
            System.arraycopy(serviceData, 12, typeBytes, 0, 1)
            type = getType(typeBytes[0])
        }
    }

    private fun getType(typeByte: Byte): ReaderType {
        return when {
            typeByte.toHex() == "09" -> ReaderType.IX10
            // Hex codes 00, 0a, 0c and 0e all map to IX30, 09 maps to IX10 and any other byte maps
            // to UNKNOWN.
            arrayOf("00", "0a", "0c", "0e").contains(typeByte.toHex().lowercase()) -> ReaderType.IX30
            else -> ReaderType.UNKNOWN
        }

    }

    fun getGenericName(): String {
        val id = if (assigned) "ID" else "SN"
        // Example: an unassigned reader named 0123456789 gives the type's value followed by
        // _SN0123456789.
        return this.type.value + "_" + id + this.name
    }

    override fun toString(): String {
        return "BeaconReader(name='$name', type=$type, txPower=$txPower, assigned=$assigned)"
    }

    companion object {
        private const val TAG = "[TKH].sdk.BR"
        private const val SERVICE_DATA_LENGTH = 13
    }
}
