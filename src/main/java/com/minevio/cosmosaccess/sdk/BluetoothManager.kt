/*
 * Turns a BluetoothAdapter into Flutter replies: a one-time state query, an enabled check, and
 * stream events for adapter state broadcasts. States are sent as JSON strings made by Gson, so ON
 * arrives as the quoted text "ON". MainActivity creates a new instance for every call or
 * broadcast.
 */
package com.minevio.cosmosaccess.sdk

import android.bluetooth.BluetoothAdapter
import android.content.Intent

import com.google.gson.Gson

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class BluetoothManager(private val mBluetoothAdapter: BluetoothAdapter) : FlutterActivity() {

    fun checkBTState(result: MethodChannel.Result) {
        // A SecurityException while reading the state maps to UNAUTHORIZED; any state value not
        // matched below maps to UNAVAILABLE.
        val state: BluetoothState = try {
            when (mBluetoothAdapter.state) {
                BluetoothAdapter.STATE_OFF -> BluetoothState.OFF
                BluetoothAdapter.STATE_TURNING_ON -> BluetoothState.TURNINGON
                BluetoothAdapter.STATE_ON -> BluetoothState.ON
                BluetoothAdapter.STATE_TURNING_OFF -> BluetoothState.TURNINGOFF
                else -> BluetoothState.UNAVAILABLE
            }
        } catch (ex: SecurityException) {
            BluetoothState.UNAUTHORIZED
        }
        result.success(Gson().toJson(state.name))
    }

    fun isON(result: MethodChannel.Result) {
        result.success(mBluetoothAdapter.isEnabled)
    }

    fun bleOnReceive(sink: EventChannel.EventSink, intent: Intent): EventChannel.EventSink {
        val action = intent.action

        // Other actions and unlisted state values send nothing. The sink passed in is always
        // returned unchanged.
        if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
            when (intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR
            )
            ) {
                BluetoothAdapter.STATE_OFF -> sink.success(Gson().toJson("OFF"))
                BluetoothAdapter.STATE_TURNING_ON -> sink.success(Gson().toJson("TURNINGON"))
                BluetoothAdapter.STATE_ON -> sink.success(Gson().toJson("ON"))
                BluetoothAdapter.STATE_TURNING_OFF -> sink.success(Gson().toJson("TURNINGOFF"))
            }
        }
        return sink
    }
}
