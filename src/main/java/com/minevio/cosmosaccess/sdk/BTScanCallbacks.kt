/*
 * Wraps another ScanCallbacks and either forwards each scan event to it or, when isForeground is
 * false, only logs the event. Because isForeground is a var, the owner can switch the same
 * instance between forwarding and logging. Some events are logged in both modes; onReaderFound is
 * silent in background.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.callbacks.ScanCallbacks.Params
import com.minevio.masdk.utils.LogUtil

private const val TAG = "TKH"

class BTScanCallbacks(var callback: ScanCallbacks, var isForeground: Boolean = true) :
    ScanCallbacks {

    /**
     * Only the reader name and error are forwarded; the serial number and omTokenId are dropped.
     */
    override fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String?, omTokenId: String?) {
        if (isForeground) {
            LogUtil.d(TAG, "onNoAccess [FG], readerName: $readerName, sdkError: $sdkError")
            callback.onNoAccess(readerName, sdkError)
        } else {
            LogUtil.e(TAG, "onNoAccess [BG] error, readerId: $readerName, error: ${sdkError.message}")
        }
    }

    /**
     * Every call is logged first. In background, error-level logging happens only when sdkError is
     * non-null.
     */
    override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: Params) {
        LogUtil.d(
            TAG,
            "BTSC onPresentCardFinished, readerId: $readerId, sdkError: $sdkError, " +
                "isNoAccess: ${params.isNoAccess}, omTokenId: ${params.omTokenId}"
        )
        if (isForeground) {
            LogUtil.d(TAG, "PresentCardFinished [FG], readerId: $readerId")
            callback.onPresentCardFinished(readerId, sdkError, params)
        } else {
            if (sdkError != null) {
                LogUtil.e(
                    TAG,
                    "PresentCardFinished [BG] error, readerId: $readerId, isNoAccess: ${params.isNoAccess}, " + "error: ${sdkError.message}"
                )
            } else {
                LogUtil.d(TAG, "PresentCardFinished [BG] readerId: $readerId, isNoAccess: ${params.isNoAccess}")
            }
        }
    }

    /**
     * readerName and command are logged in neither mode and are not forwarded.
     */
    override fun onPresentCardStarting(
        readerId: String,
        isNoAccess: Boolean,
        readerName: String,
        command: String?
    ) {
        LogUtil.d(
            TAG,
            "BTSC onPresentCardStarting, readerId: $readerId, isNoAccess: $isNoAccess"
        )
        if (isForeground) {
            callback.onPresentCardStarting(readerId, isNoAccess)
        } else {
            LogUtil.d(TAG, "ScannerService [BG] onPresentCardStarting, reader: $readerId, isNOAccess: $isNoAccess")
        }
    }

    /**
     * Neither logged nor forwarded in background, unlike onReaderLost, which is always logged.
     */
    override fun onReaderFound(physicalReader: PhysicalReader) {
        if (isForeground) callback.onReaderFound(physicalReader)
    }

    override fun onReaderLost(physicalReader: PhysicalReader) {
        LogUtil.d(TAG, "BTSC onReaderLost, physicalReader: $physicalReader")
        if (isForeground) callback.onReaderLost(physicalReader)
    }

    override fun onScanFailure(sdkError: SdkError) {
        LogUtil.d(TAG, "BTSC onScanFailure, sdkError: $sdkError")
        if (isForeground) {
            callback.onScanFailure(sdkError)
        } else {
            LogUtil.e(TAG, "ScannerService [BG] onScanFailure, sdkError: ${sdkError.message}")
        }
    }
}
