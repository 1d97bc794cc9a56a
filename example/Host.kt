package com.minevio.cosmosaccess.example

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import com.minevio.cosmosaccess.sdk.ScannerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.ble.Radio

/**
 * What Android does for the app that Robolectric leaves to the host: it runs the service the app
 * starts, binds and stops, gives the phone a motion sensor, and tells the app of Bluetooth changes.
 */
object Host {
    private var scanner: ServiceController<ScannerService>? = null
    private var startId = 0

    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /** Called before MainActivity starts. */
    fun install() {
        scanner = null
        if (sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        }
        bindable()
    }

    /** The running scanner service, if the app has one. */
    fun scannerService(): ScannerService? = scanner?.get()

    /** Creates the service a bind or start will reach, and hands its binder to bindService. */
    private fun bindable(): ServiceController<ScannerService> = scanner ?: Robolectric.buildService(ScannerService::class.java).create().also {
        scanner = it
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScannerService::class.java), it.get().onBind(Intent()))
    }

    /** Delivers the services' start and stop requests, as Android would. Called as time passes. */
    fun runServices() {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            bindable().withIntent(started).startCommand(0, ++startId)
        }
        while (true) {
            shadowOf(app).nextStoppedService ?: break
            scanner?.destroy()
            scanner = null
            bindable()
        }
        val service: Service? = scanner?.get()
        if (service != null && shadowOf(service).isStoppedBySelf) {
            scanner?.destroy()
            scanner = null
            bindable()
        }
    }

    /** The phone moves: one linear-acceleration reading. */
    fun move() {
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)!!
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(3f, 0f, 0f)).build())
    }

    /** Bluetooth is turned on or off, and the app hears the broadcast. */
    fun bluetooth(on: Boolean) {
        val state = if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        shadowOf(Radio.adapter()).setState(state)
        shadowOf(Radio.adapter()).setEnabled(on)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
    }

    /** Taps the action with this title on the scanner service's notification. */
    fun press(title: String) {
        val notification = shadowOf(scanner!!.get()).lastForegroundNotification
        notification.actions.single { it.title == title }.actionIntent.send()
    }
}
