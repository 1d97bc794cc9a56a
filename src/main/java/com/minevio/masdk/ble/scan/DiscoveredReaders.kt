/*
 * Tracks BLE readers seen while scanning, with one entry per address. readerDiscovered creates an
 * entry for a new address or refreshes the rssi, name and last-seen time of a known one. cleanUp
 * drops entries not seen for longer than readerTimeout and reports each one through its callback.
 * While cleanUp runs, the shared isRemoving flag diverts new entries into toAdd, which cleanUp
 * merges after its removals. Each DiscoveredReader turns its advertised name into a reader type,
 * id type and id, and chooses its UUIDs by firmware version.
 */
package com.minevio.masdk.ble.scan

import android.bluetooth.BluetoothDevice
import com.minevio.masdk.Constants
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderType
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.math.abs

class DiscoveredReaders {
    companion object {
        const val RSSI_NOT_READABLE: Int = 127

        @Volatile
        var isRemoving : Boolean = false

    }

    // Synchronized, since the scan callback and cleanUp run on different threads.
    private val discoveredReaders = Collections.synchronizedList(mutableListOf<DiscoveredReader>())
    /**
     * Holds readers found while cleanUp is removing entries; its monitor also guards the
     * isRemoving check in addToList.
     */
    private val toAdd = mutableListOf<DiscoveredReader>()
    /**
     * The time in milliseconds without a sighting after which cleanUp drops a reader.
     */
    var readerTimeout = 15000

    fun readerDiscovered(rssi: Int, name:String, address:String, device: BluetoothDevice? = null, fwVer: DiscoveredReader.FwVersion): DiscoveredReader {
        // Null when no reader or more than one reader has this address
        // Readers queued while a cleanUp runs count too, so one address is queued once.
        var discoveredReader = (discoveredReaders.toMutableList() + synchronized(toAdd) { toAdd.toList() }).singleOrNull { it.address == address }
        if (discoveredReader == null) {
            discoveredReader = DiscoveredReader(rssi, name, address, device, fwVer)
            addToList(discoveredReader)
        } else {
            discoveredReader.update(rssi, name)
        }

        return discoveredReader
    }

    fun readerById(readerId: String): DiscoveredReader? {
        // Null when no reader or more than one reader has this id
        return discoveredReaders.toMutableList().singleOrNull { it.id == readerId }
    }

    fun cleanUp(onReaderLost:(selectedReader: PhysicalReader) -> Unit) {
        if(isRemoving) {
            return
        }
        isRemoving = true

        val currentDate = Calendar.getInstance().time

        val toBeRemoved = mutableListOf<DiscoveredReader>()

        // Iterates over a copy, so the scan thread can keep adding to the synchronized list in the
        // meantime.
        val iter = discoveredReaders.toMutableList().iterator()
        while (iter.hasNext()) {
            val dr = iter.next()
            val diff = currentDate.time - dr.lastSeen.time
            // Example: with the default 15000, a reader last seen 15001 ms ago is removed, while
            // one seen exactly 15000 ms ago stays.
            if(diff > readerTimeout) {
                toBeRemoved.add(dr)
                onReaderLost.invoke(dr.toPhysicalReader())
                LogUtil.d("[TKH].sdk.DR", "Removing reader $dr")
            }
        }

        discoveredReaders.removeAll(toBeRemoved)

        // Readers found while removal was running were held in toAdd. They are merged only after
        // the removals, under the lock that addToList queues them with, so none is lost.
        synchronized(toAdd) {
            if(toAdd.size > 0) {
                discoveredReaders.addAll(toAdd)
                toAdd.clear()
            }


            isRemoving = false
        }

    }

    fun dump(tag: String) {
        discoveredReaders.forEach {  dr ->
            LogUtil.d(tag, dr.toString())
        }
    }

    fun clear() {
        discoveredReaders.clear()
    }

    /**
     * Checking isRemoving and adding happen under the toAdd lock, the same lock cleanUp holds
     * while merging and resetting the flag, so no reader lands in toAdd after the merge.
     */
    private fun addToList( dr: DiscoveredReader) = synchronized(toAdd) {
        if(!isRemoving) {
            discoveredReaders.add(dr)
        } else {
            toAdd.add(dr)
        }

    }

    class DiscoveredReader (rssi: Int, _name: String?, val address:String?, val device: BluetoothDevice?, val fwVer: FwVersion){
        enum class IdType {
            NOTYPE,
            SERIALNR,
            READERID
        }
        enum class FwVersion {
            GENERIC,
            IBEACON_2
        }

        var id: String? = null
            private set

        var name: String? = null
            /**
             * Setting a different name recomputes readerType, idType and id; setting an equal
             * value does nothing, and a null name keeps the old derived values.
             */
            private set(value) {
                if (field != value) {
                    field = value

                    if (field != null) {
                        readerType = when {
                            field!!.startsWith("ix30_", ignoreCase = true) -> ReaderType.IX30
                            field!!.startsWith("ix50_", ignoreCase = true)-> ReaderType.IX10
                            field!!.startsWith("ix10_", ignoreCase = true) -> ReaderType.IX10
                            field!!.startsWith("juno_", ignoreCase = true) -> ReaderType.JUNO
                            else -> ReaderType.UNKNOWN
                        }

                        // Example: IX30_ID1234 has length 11 and its text from index 5 is ID1234,
                        // so idType is READERID and id is 1234; ix30_ab is shorter than 8
                        // characters, so it gets NOTYPE and a null id.
                        idType = when {
                            (field!!.length < 8) -> IdType.NOTYPE
                            field!!.substring(5)
                                .startsWith(prefix = "id", ignoreCase = true) -> IdType.READERID
                            field!!.substring(5)
                                .startsWith(prefix = "sn", ignoreCase = true) -> IdType.SERIALNR
                            else -> IdType.NOTYPE
                        }

                        id = if (idType == IdType.NOTYPE || field!!.length < 7) null else field!!.substring(
                            7
                        )
                    }
                }
            }

        private var rssi: Int = 0

        var canPresent: Boolean = false

        var modified: Boolean = true

        var readerType = ReaderType.UNKNOWN
            private set

        var idType: IdType = IdType.NOTYPE
            private set

        var lastSeen: Date = Calendar.getInstance().time



        init {
            name = _name
            this.rssi = rssi
            // canPresent is set only here, from the first rssi; update never recomputes it.
            canPresent = rssi != RSSI_NOT_READABLE
        }

        override fun toString(): String {
            return "DiscoveredReader(name=$name, address=$address, rssi=$rssi, id=$id, idType=$idType, readerType=$readerType, canPresent=$canPresent, modified=$modified)"
        }

        fun update(newrssi: Int, newname:String){
            // Any rssi change counts, for example -60 to -61.
            modified = this.name != newname || abs(this.rssi - newrssi) > 0
            if (modified) {
                this.rssi = newrssi
                this.name = newname
            }
            // Refreshed on every sighting, even an unchanged one, which keeps cleanUp from
            // dropping the reader.
            lastSeen = Calendar.getInstance().time
        }

        /**
         * Null id, address and name become empty strings; the last argument is true only for a
         * READERID name.
         */
        fun toPhysicalReader(): PhysicalReader {
            return PhysicalReader(
                id ?: "",
                address ?: "",
                rssi,
                name ?: "",
                idType == IdType.READERID
            )
        }

        fun getUUIDService(): String {
            // IBEACON_2 readers use the beacon service UUID and GENERIC readers the other one;
            // both characteristic getters below split the same way.
            return when (fwVer) {
                FwVersion.IBEACON_2 -> Constants.TKH_16BEACON_UUID_SERVICE
                else -> Constants.TKH_UUID_SERVICE
            }
        }

        fun getRXCharacteristic(): String {
            return when (fwVer) {
                FwVersion.IBEACON_2 -> Constants.TKH_BEACON_UART_RX_CHAR
                else -> Constants.TKH_UUID_UART_RX_CHAR
            }
        }

        fun getTXCharacteristic(): String {
            return when (fwVer) {
                FwVersion.IBEACON_2 -> Constants.TKH_BEACON_UART_TX_CHAR
                else -> Constants.TKH_UUID_UART_TX_CHAR
            }
        }

    }


}
