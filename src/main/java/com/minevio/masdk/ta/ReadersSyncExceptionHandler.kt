/*
 * Acts as the coroutine exception handler for reader synchronisation and can be passed to launch
 * as a context element. Any uncaught exception is logged, and onFinished gets a
 * SYNCHRONIZATION_FAILURE SdkError with a fixed message. The exception itself appears only in the
 * log.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ReadersSyncExceptionHandler(private val onFinished: (error: SdkError?) -> Unit) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.e("[TKH].sdk.TaManager", "Readers synchronisation failure $exception", eventId = EventID.NOT_SPECIFIED)
        onFinished(
            SdkError(
                SdkError.StatusCode.SYNCHRONIZATION_FAILURE,
                "Readers synchronisation failure"
            )
        )
    }
}
