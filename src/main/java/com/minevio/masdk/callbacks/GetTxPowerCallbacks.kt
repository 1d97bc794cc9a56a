/*
 * Listener that receives an SdkError, or on success a TxPower enum value.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.ta.enums.TxPower

interface GetTxPowerCallbacks {
    fun onError(sdkError: SdkError)
    fun onSuccess(txPower: TxPower)
}
