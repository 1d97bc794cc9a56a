/*
 * One callback per reader response type, each carrying its already decoded response object, plus
 * onSend, which takes a raw Nordic BLE Data value; the implementer handles each response as it is
 * delivered.
 */
package com.minevio.masdk.ble.callback

import com.minevio.masdk.ble.rcam.BleResponseAssign
import com.minevio.masdk.ble.rcam.BleResponseConnect
import com.minevio.masdk.ble.rcam.BleResponseExchangeKeys
import com.minevio.masdk.ble.rcam.BleResponseExitConfigMode
import com.minevio.masdk.ble.rcam.BleResponseGetOperationResult
import com.minevio.masdk.ble.rcam.BleResponseGetTxPower
import com.minevio.masdk.ble.rcam.BleResponseIdentifyReader
import com.minevio.masdk.ble.rcam.BleResponseInit
import com.minevio.masdk.ble.rcam.BleResponseSetId
import com.minevio.masdk.ble.rcam.BleResponseSetTxPower
import com.minevio.masdk.ble.rcam.BleResponseToken
import no.nordicsemi.android.ble.data.Data

internal interface RCamCallbacks {
    fun onConnectResponseReceived(bleResponseConnect: BleResponseConnect)
    fun onKeyExchange(bleResponseExchangeKeys: BleResponseExchangeKeys)
    fun onAssign(bleResponseAssign: BleResponseAssign)
    fun onIdentifyReaderResponseReceived(bleResponseIdentifyReader: BleResponseIdentifyReader)
    fun onInitResponseReceived(bleResponseInit: BleResponseInit)
    fun onTokenResponseReceived(bleResponseToken: BleResponseToken)
    fun onTxPowerSet(bleResponseSetTxPower: BleResponseSetTxPower)
    fun onTxPowerGet(bleResponseGetTxPower: BleResponseGetTxPower)
    fun onExitConfigMode(bleResponse: BleResponseExitConfigMode)
    fun onGetOperationResultReceived(bleResponseGetOperationResult: BleResponseGetOperationResult)
    /**
     * Unlike every other member, this takes library Data instead of a decoded response, so any
     * parsing is left to the implementer.
     */
    fun onSend(data: Data)
    fun onIdSet(bleResponseSetId: BleResponseSetId)
}
