/*
 * Results a reader manager reports upward, mostly keyed by reader id; failures go to onFailure
 * with the failed step named.
 */
package com.minevio.masdk.ble.callback

import com.minevio.masdk.SdkError
import com.minevio.masdk.ble.ReaderFunction
import com.minevio.masdk.ta.enums.TxPower

internal interface ReaderManagerCallbacks {
    /**
     * The three connect-response variants pass the same reader id and raw reader data; the name
     * suffix marks the operation that follows.
     */
    fun onConnectResponseReceived(readerId: String, readerData: ByteArray, isNaToken: Boolean)
    fun onConnectResponseReceivedReadyToSetTxPower(readerId: String, readerData: ByteArray)
    fun onConnectResponseReceivedReadyToUnAssign(readerId: String, readerData: ByteArray)
    fun onKeyExchanged(publicKey: String)
    /**
     * Status is a raw Int.
     */
    fun onIdentifyReaderReceived(readerId: String, status: Int)
    fun onTokenResponseReceived(readerId: String, status: Int, isNoAccess: Boolean)
    fun onInitResponseReceived(readerId: String)
    /**
     * readerFunction names the step that failed; readerId is null when no reader is current.
     */
    fun onFailure(readerId: String?, sdkError: SdkError, readerFunction: ReaderFunction)
    fun onExitConfigMode()
    /**
     * Delivers the power as the TxPower enum, not a raw value.
     */
    fun onTxPowerGet(power: TxPower)
    fun onTxPowerSet()
    fun onAssigned()
    fun onUnassigned()
}
