/*
 * Tracks DOM locks found by BLE scans in one list owned by the companion object, so every DomLocks
 * instance shares it. addLock creates a DomLock per address or refreshes an existing one's RSSI
 * and toggle-mode flag, and getLock finds a lock by id. Whether a lock may present depends on a
 * threshold and hysteresis taken from the first DOM entry in thresholdConfig at thresholdLevel,
 * with fallbacks of -40 and 10.
 */
package com.minevio.domsdk.domain

import android.bluetooth.BluetoothDevice
import com.minevio.domsdk.profile.DomManager
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderThresholdConfig
import com.minevio.masdk.utils.ReaderType
import no.nordicsemi.android.support.v18.scanner.ScanRecord

class DomLocks {
    class DomLock(rssi: Int, val name: String, val address: String, val device: BluetoothDevice?, val id: String, val scanRecord: ScanRecord?) {
        var rssi: Int = rssi
        var canPresent: Boolean = true
        var isOfficeModeEnabled = DomManager.isToggleModeEnabled(scanRecord?.bytes)
        private var assigned: Boolean = DomManager.isAssigned(scanRecord?.bytes)

        init {
            this.canPresent = false
            // A new lock starts presentable only if its first RSSI is at least threshold minus
            // hysteresis and not the 127 sentinel; with defaults -50 qualifies and -51 does not.
            if (rssi >= (signalThreshold - signalHysteresis) && rssi != invalidRssi) {
                this.canPresent = true
            }
        }

        override fun toString(): String {
            return "DomLock(rssi=$rssi, name='$name', address='$address', device=$device, id='$id', canPresent='$canPresent', assigned='$assigned')"
        }

        fun updateRssi(newRssi: Int) {
            // A sentinel reading leaves both the last RSSI and canPresent unchanged.
            if (newRssi == invalidRssi) return

            // A lock that is not presentable is re-armed once the signal drops below threshold
            // minus hysteresis, e.g. below -50 with defaults.
            if (newRssi < (signalThreshold - signalHysteresis) && !canPresent) {
                LogUtil.d(TAG, "Resetting CAN_PRESENT [$id] newRssi=$newRssi th:$signalThreshold hist:$signalHysteresis lvl:$thresholdLevel]")
                canPresent = true
            }

            rssi = newRssi
        }

        fun toPhysicalReader(): PhysicalReader {
            return PhysicalReader(this.id, this.address, this.rssi, this.name, this.assigned)
        }

        fun canPresentMobile(): Boolean {
            // With defaults, an armed lock at -40 cannot present and one at -39 can.
            return canPresent && (rssi > signalThreshold)
        }
    }

    companion object {
        const val TAG = "DOM-LOCKS"
        val discoveredLocks = mutableListOf<DomLock>()

        const val invalidRssi = 127

        var thresholdConfig: List<ReaderThresholdConfig> = emptyList()
        var thresholdLevel = ReaderThresholdConfig.ThresholdLevels.MEDIUM

        const val defaultDomThreshold = -40
        val signalThreshold: Int
            get() {
                val config = thresholdConfig.filter { it.type == ReaderType.DOM }.firstOrNull()
                val thresholdByLevel = config?.thresholdValues?.get(thresholdLevel)
                if (thresholdByLevel != null) {
                    return thresholdByLevel
                }
                return defaultDomThreshold
            }

        val signalHysteresis: Int
            get() {
                val config = thresholdConfig.filter { it.type == ReaderType.DOM }.firstOrNull()
                return config?.signalHysteresis ?: 10
            }
    }

    fun getLock(lockId: String): DomLock? {
        // Also returns null if two locks share the id.
        return discoveredLocks.singleOrNull { it.id == lockId }
    }

    fun addLock(rssi: Int, address: String, device: BluetoothDevice?, id: String, scanRecord: ScanRecord?): DomLock {
        val lock = discoveredLocks.singleOrNull { it.address == address }
        if (lock == null) {
            LogUtil.d(TAG, "Adding new lock address $address id $id")
            // The id doubles as the lock name.
            val newLock = DomLock(rssi, id, address, device, id, scanRecord)
            discoveredLocks.add(newLock)
            return newLock
        } else {
            lock.updateRssi(rssi)
            lock.isOfficeModeEnabled = DomManager.isToggleModeEnabled(scanRecord?.bytes)
        }
        return lock
    }

    fun clear() {
        discoveredLocks.clear()
    }

}
