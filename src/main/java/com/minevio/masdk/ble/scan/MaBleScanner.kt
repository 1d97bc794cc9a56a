/*
 * Runs a Bluetooth LE scan, hands each matching advertisement to a processor, and tracks
 * discovered readers by signal strength. startScan stores the result filters and turns their
 * strings into scan filters, then starts scanning; on devices listed in inAppFilteringDevices the
 * system gets no filters and the callback applies them itself. handleResult picks the first
 * ResultFilter whose strings match the result's name or service UUIDs. addDevice updates the
 * reader list, schedules a throttled cleanup, and reports readers as found or lost through the
 * abstract callbacks by comparing RSSI with a threshold and hysteresis.
 */
package com.minevio.masdk.ble.scan

import android.os.Build
import android.os.ParcelUuid
import com.minevio.masdk.Constants
import com.minevio.masdk.SdkError
import com.minevio.masdk.SdkError.StatusCode.SCAN_FAILURE
import com.minevio.masdk.ble.callback.MaBleScannerCallbacks
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader.FwVersion.GENERIC
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader.IdType.NOTYPE
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader.IdType.READERID
import com.minevio.masdk.ble.scan.DiscoveredReaders.DiscoveredReader.IdType.SERIALNR
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.ReaderThresholdConfig
import com.minevio.masdk.utils.ReaderType
import com.minevio.masdk.utils.ReaderType.UNKNOWN
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import no.nordicsemi.android.support.v18.scanner.ScanSettings.SCAN_MODE_LOW_LATENCY
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

abstract class MaBleScanner : MaBleScannerCallbacks {

  private val scanner: BluetoothLeScannerCompat = BluetoothLeScannerCompat.getScanner()
  private val discoveredReaders = DiscoveredReaders()
  /**
   * Daemon timer, so pending cleanup tasks do not keep the process alive.
   */
  private val timer = Timer("cleaner", true)
  /**
   * Minimum gap, in milliseconds, between two cleanup tasks scheduled by addDevice.
   */
  private var lastCallDiff: Long = 1000 // mSecond
  /**
   * Starts one gap in the past so the first addDevice schedules a cleanup at once.
   */
  private var lastCall: Long = Calendar.getInstance().time.time - lastCallDiff
  /**
   * Report delay 0 asks for each result to arrive on its own through onScanResult instead of in
   * batches.
   */
  private val scanSettings = ScanSettings.Builder()
      .setLegacy(false).setScanMode(SCAN_MODE_LOW_LATENCY)
      .setReportDelay(0L)
      .setUseHardwareBatchingIfSupported(false).build()
  /**
   * Assigned in startScan before the callback is registered, so the callback can read it.
   */
  private lateinit var scanFilters: List<ScanFilter>
  private var resultFilters: List<ResultFilter> = mutableListOf()
  var thresholdConfig: List<ReaderThresholdConfig> = listOf()
  var thresholdLevel = ReaderThresholdConfig.ThresholdLevels.MEDIUM
  var scanOptions: ScanOptions? = null

  /**
   * Takes the first config for the type and falls back to 10 when there is none.
   */
  private fun getSignalHysteresis(type: ReaderType) =
      thresholdConfig.filter {
        it.type == type
      }.getOrNull(0)?.signalHysteresis ?: 10

  /**
   * Takes the first config for the type at the current thresholdLevel, falling back to -60.
   */
  private fun getSignalThreshold(type: ReaderType) =
      thresholdConfig.filter {
        it.type == type
      }.getOrNull(0)?.thresholdValues?.get(thresholdLevel) ?: -60

  /**
   * Flattens the strings of every ResultFilter into one ScanFilter each, so duplicate strings give
   * duplicate filters.
   */
  private fun getScanFilter(): List<ScanFilter> {
    val uuidPattern = Regex(UUID_PATTERN)
    val filtersList = mutableListOf<String>()
    for (filterEntry in this.resultFilters) filtersList.addAll(filterEntry.filters)

    return filtersList.map {
      ScanFilter.Builder()
          .apply {
            // A full UUID such as 0000180a-0000-1000-8000-00805f9b34fb becomes a service UUID
            // filter, and any other string becomes a device name filter.
            if (it.matches(uuidPattern)) {
              setServiceUuid(ParcelUuid.fromString(it))
            } else {
              setDeviceName(it)
            }
          }
          .build()
    }
  }

  /**
   * Set by clearDiscoveredReaders; the actual clearing waits for the next addDevice.
   */
  private var shouldClearList = false
  private var scanActive = false

  private val scanCallBack: ScanCallback = object : ScanCallback() {
    override fun onScanFailed(errorCode: Int) {
      SdkError(SCAN_FAILURE, "Scan failure with code $errorCode")
          .also { LogUtil.e(TAG, it.toString()) }
          .also { this@MaBleScanner.onScanFailed(it) }
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
      // The system has already applied the filters.
      if (useNativeBleScanFiltering()) {
        handleResult(result)
        return
      }

      // A filter passes when both of its criteria match, and an unset criterion counts as a match;
      // the result passes if any filter does, so an empty filter list drops every result.
      val filterClauses = scanFilters.map {
        val serviceMatches = it.matchesServiceUuid(result, it.serviceUuid)
        val nameMatches = it.matchesDeviceName(result, it.deviceName)
        serviceMatches && nameMatches
      }

      val anyClauseMatched = filterClauses.any { it }

      if (anyClauseMatched) {
        handleResult(result)
      }
    }

    private fun ScanFilter.matchesServiceUuid(
        result: ScanResult,
        serviceUuid: ParcelUuid?
    ): Boolean {
      if (serviceUuid == null) {
        return true
      }

      // A result without a scan record never matches a service filter.
      return result.scanRecord?.serviceUuids?.contains(serviceUuid) ?: false
    }

    // Unlike the system name filter, this test is a case-insensitive substring match on the
    // device's name.
    private fun ScanFilter.matchesDeviceName(
        result: ScanResult,
        deviceName: String?
    ): Boolean {
      if (deviceName == null) {
        return true
      }
      // gets the name of the device from which the advertising was received
      val name = result.device.name ?: return false
      // checks if the device name contains the specified string
      return name.contains(deviceName, ignoreCase = true)
    }

    // Batched results go through the same routing as single ones.
    override fun onBatchScanResults(results: MutableList<ScanResult>) {
      results.forEach(::handleResult)
    }

    // Ids are the uppercased advertised name and service UUIDs, while filter strings are compared
    // unchanged, so only uppercase filter strings can match; only the first matching
    // ResultFilter's processor runs, and a result with no match is dropped.
    private fun handleResult(result: ScanResult) {
      val resultIds = mutableListOf<String>()
      if (result.scanRecord != null) {
        result.scanRecord?.deviceName?.let { resultIds.add(it.uppercase()) }
        result.scanRecord?.serviceUuids?.let { parcelUuids ->
          resultIds.addAll(parcelUuids.map { id -> id.toString().uppercase() }
          )
        }
      }

      resultFilters
          .filter { it.filters.intersect(resultIds.toSet()).isNotEmpty() }
          .getOrNull(0)
          ?.processor
          ?.invoke(result)
    }
  }

  /**
   * Compares the lowercased Build.PRODUCT with the in-app filtering list.
   */
  private fun useNativeBleScanFiltering(): Boolean {
    val deviceName = Build.PRODUCT.lowercase(Locale.getDefault())
    return !inAppFilteringDevices.contains(deviceName)
  }

  fun addDevice(result: ScanResult) {
    // Performs the clear requested by clearDiscoveredReaders before this result is recorded.
    if (shouldClearList) {
      discoveredReaders.clear()
      shouldClearList = false
    }

    if (result.rssi == DiscoveredReaders.RSSI_NOT_READABLE) {
      LogUtil.d(TAG, "RSSI not readable")
      return
    }

    var name: String? = result.scanRecord?.deviceName
    var fwVersion = GENERIC
    // scanRecord is non-null here because the name was read from it; a beacon that cannot be
    // parsed is dropped.
    if (name == TKH_DEVICE_NAME) {
      try {
        val beaconReader = BeaconReader(result.scanRecord!!)
        name = beaconReader.getGenericName()
        fwVersion = beaconReader.fwVersion
      } catch (e: Exception) {
        LogUtil.e(TAG, "Error creating beacon reader: ${e.message}")
        return
      }
    }

    if (name == null) {
      LogUtil.e(TAG, "Discovered device's ${result.device.address} name is null. Not adding")
      return
    }

    val discoveredReader =
        discoveredReaders.readerDiscovered(result.rssi, name, result.device.address, result.device, fwVersion)
    // At most one cleanup task is scheduled per lastCallDiff window, so results at 0, 400 and 1200
    // ms schedule tasks only at 0 and 1200 ms; each task runs readerTimeout plus 1000 ms later, so
    // silent readers are still reported lost.
    if (Calendar.getInstance().time.time - lastCall >= lastCallDiff) {
      lastCall = Calendar.getInstance().time.time
      timer.schedule(object : TimerTask() {
        override fun run() {
          discoveredReaders.cleanUp { reader -> this@MaBleScanner.onReaderLost(reader) }
        }
      }, discoveredReaders.readerTimeout + 1000L)
    }

    // skip readers that were not modified
    if (!discoveredReader.modified) return
    // no type?
    if (discoveredReader.idType == NOTYPE) return
    // unknown type, or we don't support it
    if (discoveredReader.readerType == UNKNOWN) return
    // no id found
    if (discoveredReader.id == null) return

    // Don't show anything under that threshold
    if (result.rssi > getSignalThreshold(discoveredReader.readerType)) {
      // With assignedReaders true, a READERID reader is reported; otherwise only a SERIALNR reader
      // is reported, and only when unassignedReaders is true. The RSSI must be strictly above the
      // threshold, so with the default -60, -55 qualifies.
      if (scanOptions?.assignedReaders != true || discoveredReader.idType != READERID) {
        // unassigned readers are reported only when requested
        if (scanOptions?.unassignedReaders == true && discoveredReader.idType == SERIALNR) {
          onReaderFound(discoveredReader.toPhysicalReader())
        }
      } else {
        onReaderFound(discoveredReader.toPhysicalReader())
      }
    } else if (result.rssi < getSignalThreshold(discoveredReader.readerType) - getSignalHysteresis(discoveredReader.readerType)) {
      // below threshold minus hysteresis the reader is reported as lost
      discoveredReader.canPresent = true
      // With the defaults, the lost limit is -60 - 10 = -70, so -72 reports the reader lost while
      // -65 falls in the band between the two limits and reports nothing.
      discoveredReader.toPhysicalReader().also {
        onReaderLost(it)
        LogUtil.d(TAG, "CANPRESENT SET TO TRUE $discoveredReader")
      }
    }
    // Cleanup also runs on every added result, besides the timer tasks.
    discoveredReaders.cleanUp { reader -> this@MaBleScanner.onReaderLost(reader) }
  }


  /**
   * resultFilters must be stored before getScanFilter reads them, and scanOptions before scanning
   * starts so that addDevice sees them.
   */
  fun startScan(scanOptions: ScanOptions, resultFilters: List<ResultFilter>) {
    this.resultFilters = resultFilters
    this.scanFilters = getScanFilter()

    LogUtil.d(
        TAG,
        "StartScan level:$thresholdLevel " +
            "options:$scanOptions " +
            "filters: ${scanFilters.size} " +
            "useNativeBleScanFiltering: ${useNativeBleScanFiltering()}"
    )

    this.scanOptions = scanOptions
    // Passing null filters makes the system deliver every advertisement for in-app filtering.
    scanner.startScan(
        if (useNativeBleScanFiltering()) this.scanFilters else null,
        scanSettings,
        scanCallBack
    )
    scanActive = true
  }

  fun stopScan() {
    LogUtil.d(TAG, "StopScan")
    // Cleanup tasks already scheduled on the timer still run after stopping.
    scanner.stopScan(scanCallBack)
    scanActive = false
  }

  fun getScanActive(): Boolean = scanActive

  fun readerById(readerId: String): DiscoveredReader? {
    return discoveredReaders.readerById(readerId)
  }

  /**
   * Readers stay in the list until the next addDevice call.
   */
  fun clearDiscoveredReaders() {
    this.shouldClearList = true
  }

  companion object {
    /**
     * Advertised name that triggers beacon decoding in addDevice.
     */
    const val TKH_DEVICE_NAME = "TKH"

    /* ktlint-disable max-line-length */
    const val UUID_PATTERN =
        "^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}\$"

    val SERVICE_DATA_ID = ParcelUuid.fromString(Constants.TKH_16BEACON_UUID_SERVICE)

    /** Devices that get all scan results and filter them in the app
     * instead of passing the scan filters to the operating system.*/
    val inAppFilteringDevices = listOf(
        "vienna_g_syset",
        "vienna_g_syses"
    )

    private const val TAG = "[TKH].sdk.MBS"
  }
}
