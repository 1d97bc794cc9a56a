/*
 * Listener that receives an SdkError, or on success a List of Reader.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Reader

interface GetReadersCallbacks {
    fun onError(sdkError: SdkError)
    fun onSuccess(readers: List<Reader>)
}
