/*
 * Base result listener: onSuccess carries no value, and onError carries an SdkError.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.SdkError

interface SdkResultCallbacks {
    fun onSuccess()
    fun onError(sdkError: SdkError)
}
