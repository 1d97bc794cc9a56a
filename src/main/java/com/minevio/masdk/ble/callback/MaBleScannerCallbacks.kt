/*
 * Scanner events: a physical reader appears or goes away, or scanning fails with an SdkError.
 */
package com.minevio.masdk.ble.callback

import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader

internal interface MaBleScannerCallbacks {
    fun onReaderFound(physicalReader: PhysicalReader)
    fun onReaderLost(physicalReader: PhysicalReader)
    fun onScanFailed(sdkError: SdkError)
}
