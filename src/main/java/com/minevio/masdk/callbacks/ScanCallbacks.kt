package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader

interface ScanCallbacks {
    /**
     * Raised when a reader is detected within range.
     * @param physicalReader A PhysicalReader object containing the physical reader details.
     */
    fun onReaderFound(physicalReader: PhysicalReader)

    /**
     * Raised when a reader is no longer detected within range.
     * @param physicalReader A PhysicalReader object for the lost reader.
     */
    fun onReaderLost(physicalReader: PhysicalReader)

    /**
     * Raised when a scan fails.
     * @param sdkError Error associated with the scan failure.
     */
    fun onScanFailure(sdkError: SdkError)

    fun onPresentCardStarting(readerId: String, isNoAccess: Boolean = false, readerName: String = "", command: String? = null)
    /**
     * sdkError is null when the present succeeds, and any further detail comes in params.
     */
    fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: Params = Params())
    fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String? = null, omTokenId: String? = null)

    enum class OfficeModeResult {
        NOT_APPLICABLE,
        ENABLED,
        DISABLED,
        FAILED
    }

    /**
     * Every field is mutable and has a default, so an instance can start empty and be filled in
     * later. A null omTokenId or lastOfficeModeStateEnabled means no value was set.
     */
    class Params(
        var isNoAccess: Boolean = false,
        var officeModeResult: OfficeModeResult = OfficeModeResult.NOT_APPLICABLE,
        var isBatteryLow: Boolean = false,
        var omTokenId: String? = null,
        var lastOfficeModeStateEnabled: Boolean? = null
    )
}
