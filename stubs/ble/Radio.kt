// Stand-in for the air between the phone and the BLE devices, through Robolectric's Bluetooth
// shadows: it turns the adapter on, delivers the devices' advertisements to the scans the app has
// started, and carries GATT writes to a device and its notifications back. Not a device's
// firmware: DoorReader and DomLock (beside this file) answer in the protocol the app speaks.
package stubs.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

/** A BLE device that advertises and, once connected, takes writes and sends notifications on its characteristics. */
abstract class BleDevice(val address: String) {
    /** The advertised signal strength; null stops advertising. */
    @Volatile var rssi: Int? = -50
    /** Every write the app made, in order. */
    val written: MutableList<ByteArray> = mutableListOf()
    internal var notifier: ((UUID, ByteArray) -> Unit)? = null

    abstract val serviceUuid: UUID
    /** Its characteristics, each writable and notifying. */
    abstract val characteristics: List<UUID>
    /** The advertisement's AD structures, raw. */
    abstract fun advertisement(): ByteArray
    /** Answers one write of the app's. */
    abstract fun onWrite(characteristic: UUID, value: ByteArray)

    /** Sends a notification to the connected app. */
    fun notify(characteristic: UUID, value: ByteArray) = notifier?.invoke(characteristic, value)

    companion object {
        fun ad(type: Int, data: ByteArray) = byteArrayOf((data.size + 1).toByte(), type.toByte()) + data
        fun uuidBytes(uuid: UUID): ByteArray = java.nio.ByteBuffer.allocate(16)
            .order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

object Radio {
    val devices: MutableList<BleDevice> = mutableListOf()
    private val bluetoothDevices = mutableMapOf<String, BluetoothDevice>()
    private val main get() = Handler(Looper.getMainLooper())

    fun adapter(): BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /** Turns Bluetooth on and places the devices. */
    fun place(vararg placed: BleDevice) {
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_ON)
        shadowOf(adapter()).setEnabled(true)
        placed.forEach { device ->
            devices.removeAll { it.address == device.address }
            devices += device
            val bluetoothDevice = adapter().getRemoteDevice(device.address)
            bluetoothDevices[device.address] = bluetoothDevice
            shadowOf(bluetoothDevice).setGattConnectionInterceptor { gatt -> connect(device, gatt) }
        }
    }

    /** One round of advertisements: every device in range to every running scan. */
    fun advertise() {
        val scanner = adapter().bluetoothLeScanner ?: return
        val callbacks = shadowOf(scanner).scanCallbacks
        devices.forEach { device ->
            val rssi = device.rssi ?: return@forEach
            val result = ScanResult(bluetoothDevices[device.address], ScanRecord.parseFromBytes(device.advertisement()), rssi, SystemClock.elapsedRealtimeNanos())
            callbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
    }

    private fun connect(device: BleDevice, gatt: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val service = BluetoothGattService(device.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        device.characteristics.forEach { uuid ->
            val characteristic = BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
            characteristic.addDescriptor(BluetoothGattDescriptor(BleDevice.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(characteristic)
            shadow.allowCharacteristicNotification(characteristic)
        }
        shadow.addDiscoverableService(service)
        val app = shadow.gattCallback
        device.notifier = { uuid, value ->
            main.post {
                val characteristic = service.getCharacteristic(uuid)
                characteristic.value = value
                app.onCharacteristicChanged(gatt, characteristic, value)
            }
        }
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, descriptor, status)
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val value = characteristic.value.copyOf()
                app.onCharacteristicWrite(gatt, characteristic, status)
                synchronized(device.written) { device.written += value }
                main.post { device.onWrite(characteristic.uuid, value) }
            }
        })
        main.post { shadow.notifyConnection(device.address) }
    }
}
