/*
 * Bridges the mobile access SDK's BLE scan to Flutter. startScan stores the EventChannel sink,
 * starts the scan with one shared BTScanCallbacks instance and routes DOM advertisements to
 * DomAccessManager. Each scan callback posts to the main looper, wraps its data in an EventDto
 * with one populated field, serializes it with EventDtoBuilder under a matching event name and
 * pushes it to the sink. The other methods answer MethodChannel calls that switch automatic card
 * presentation, ask whether a scan is running, or stop it.
 */
package com.minevio.cosmosaccess.sdk

import android.os.Handler
import android.os.Looper
import com.minevio.domsdk.DomAccessManager
import com.minevio.domsdk.profile.DomManager
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.ble.scan.ResultFilter
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ScanService(private val mobileAccessManager: MobileAccessManager, private val domAccessManager: DomAccessManager) : FlutterActivity() {
    companion object {
        /**
         * Shared across all instances; each startScan overwrites it with that service's callback.
         */
        var btCallback: BTScanCallbacks? = null
    }

    /**
     * Created once per service and handed to both managers, so events from ordinary and DOM
     * readers take one path to Flutter.
     */
    private val callback = BTScanCallbacks(object : ScanCallbacks {
        override fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String?, omTokenId: String?) {
            LogUtil.d("TKH", "onNoAccess event $readerName, error: $sdkError")
            // Posting to the main looper puts the EventSink call on the main thread, whichever
            // thread the SDK calls back on, as Flutter channels require.
            Handler(Looper.getMainLooper()).post {
                val readerAccessEvent = EventDto(
                    onReaderAccessEvent = OnReaderAccessEvent(
                        readerName = readerName, errorCode = sdkError.statusCode.value.toString(), errorMessage = sdkError.message
                    )
                )
                val eventJson = EventDtoBuilder(readerAccessEvent).setEventProperty("onReaderAccessEvent").build()
                sink?.success(eventJson)
            }
        }


        override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: ScanCallbacks.Params) {
            Handler(Looper.getMainLooper()).post {
                val omTokenId = params.omTokenId
                val lastOfficeModeState = params.lastOfficeModeStateEnabled
                var errorMessage = ""
                // A null sdkError means success: code "0" and an empty message. Otherwise the code
                // is the numeric status value as a string, and the message is the SDK message, or
                // "" when that is null.
                val errorCode = if (sdkError != null) {
                    errorMessage = sdkError.message ?: ""
                    sdkError.statusCode.value.toString()
                } else "0"
                val officeModeResult = params.officeModeResult.name

                LogUtil.d(
                    "TKH",
                    "onPresentCardFinished processing omTokenId: $omTokenId lockSN: $readerId, lastOfficeModeState: $lastOfficeModeState officeModeResult: $officeModeResult",
                    null,
                    EventID.NOT_SPECIFIED
                )
                // hasOmToken is true only for a non-empty token, so null and "" both read as
                // false; the token itself is never sent.
                val presentCardFinishedDto = OnPresentCardFinished(
                    errorCode = errorCode,
                    errorMessage = errorMessage,
                    officeModeResult = params.officeModeResult.toString(),
                    readerId = readerId,
                    isBatteryLow = params.isBatteryLow,
                    hasOmToken = !omTokenId.isNullOrEmpty(),
                    lastOfficeModeStateEnabled = lastOfficeModeState,
                    isNoAccess = params.isNoAccess
                )
                val cardFinishedEvent = EventDto(onPresentCardFinished = presentCardFinishedDto)
                val eventJson = EventDtoBuilder(cardFinishedEvent).setEventProperty("onPresentCardFinished").build()
                runOnUiThread {
                    sink?.success(eventJson)
                }
            }
        }

        override fun onPresentCardStarting(readerId: String, isNoAccess: Boolean, readerName: String, command: String?) {
            LogUtil.d("TKH", "SS onPresentCardStarting, readerId: $readerId")
            Handler(Looper.getMainLooper()).post {
                val presentCardStartingDto = EventDto(
                    onPresentCardStarting = OnPresentCardStarting(readerId)
                )
                val eventJson = EventDtoBuilder(presentCardStartingDto).setEventProperty("onPresentCardStarting").build()
                sink?.success(eventJson)
            }
        }

        override fun onReaderFound(physicalReader: PhysicalReader) {
            // When the SDK presents the card automatically, found readers are not reported;
            // onReaderFound reaches Flutter only in manual mode.
            if (!mobileAccessManager.getAutomaticallyPresentCard()) {
                Handler(Looper.getMainLooper()).post {
                    val readerFoundEvent = EventDto(
                        onReaderFound = OnReaderFound(
                            readerId = physicalReader.id,
                            serialNumber = physicalReader.address,
                            rssi = physicalReader.rssi.toString(),
                            readerName = physicalReader.name
                        )
                    )
                    val eventJson = EventDtoBuilder(readerFoundEvent).setEventProperty("onReaderFound").build()
                    sink?.success(eventJson)
                }
            }
        }

        override fun onReaderLost(physicalReader: PhysicalReader) {
            Handler(Looper.getMainLooper()).post {
                val readerLostEvent = EventDto(
                    onReaderLost = OnReaderLost(
                        readerId = physicalReader.id
                    )
                )
                val eventJson = EventDtoBuilder(readerLostEvent).setEventProperty("onReaderLost").build()
                sink?.success(eventJson)
            }
        }

        // Scan failures are only logged, and nothing is sent to the sink.
        override fun onScanFailure(sdkError: SdkError) {
            Handler(Looper.getMainLooper()).post {
                LogUtil.d(
                    "TKH",
                    "onScanFailure: sdkError: ${sdkError.statusCode.value}, message: ${sdkError.message}, sdkErrorCode: ${sdkError.statusCode.name}"
                )
            }
        }
    }, true)

    /**
     * Set by startScan and never cleared in this class; until it is set, every event is discarded
     * by the safe call.
     */
    var sink: EventChannel.EventSink? = null

    fun startScan(arguments: Any?, sink: EventChannel.EventSink) {
        LogUtil.d("TKH", "ScanService startScan")
        // arguments must be a list, and its third element, if present, chooses automatic
        // presentation. For example, [a, b] or [a, b, null] gives true and [a, b, false] gives
        // false. A non-list, or a non-Boolean at index 2, throws ClassCastException.
        val automaticallyPresentCard = ((arguments as ArrayList<Any>).getOrNull(2) as Boolean?) ?: true
        // The sink and btCallback are set before the scan starts, so the first callbacks already
        // find them.
        this.sink = sink
        btCallback = callback
        // DOM readers are matched by service UUID and handed to the DOM access manager
        mobileAccessManager.startScan(
            ScanOptions(assignedReaders = true, unassignedReaders = false, presentCard = automaticallyPresentCard), callback,
            resultFilters = mutableListOf(
                ResultFilter(listOf(DomManager.DTS_SERVICE_UUID, DomManager.DOM_LOCAL_NAME),
                    domAccessManager::processDevice)
            ))
        // The DOM manager reports through the same callback. It is switched to automatic
        // presentation whatever the argument says; changeScanType can change that afterwards.
        domAccessManager.setDomScanCallback(callback)
        domAccessManager.setAutomaticallyPresentCard(true)
    }

    fun changeScanType(call: MethodCall, result: MethodChannel.Result) {
        val automaticallyPresentCard: Boolean? = call.argument("automaticallyPresentCard")
        LogUtil.d("TKH", "changeScanType automaticallyPresentCard = $automaticallyPresentCard")
        // A missing argument changes neither manager but still reports success.
        automaticallyPresentCard?.let {
            mobileAccessManager.setAutomaticallyPresentCard(it)
            domAccessManager.setAutomaticallyPresentCard(it)
        }
        runOnUiThread { result.success(null) }
    }

    fun isScanActive(call: MethodCall, result: MethodChannel.Result) {
        runOnUiThread {
            result.success(mobileAccessManager.isScanActive())
        }
    }

    fun stopScan(call: MethodCall, result: MethodChannel.Result) {
        try {
            LogUtil.d("TKH", "ScanService stopScan")
            // Only the mobile access scan is stopped here; the sink, btCallback and the DOM
            // manager's callback keep their values.
            mobileAccessManager.stopScan()
            runOnUiThread { result.success(null) }
        } catch (e: Exception) {
            runOnUiThread {
                result.error("1", "Problem with execute method stopScan.", e.message)
            }
        }
    }
}
