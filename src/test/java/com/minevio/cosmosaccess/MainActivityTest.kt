/*
 * Checks how the Flutter method channel handles a method name it does not know. The call helper
 * starts MainActivity, invokes the method on the minevio/sdk channel and records the reply.
 */
package com.minevio.cosmosaccess

import android.os.Looper
import com.minevio.cosmosaccess.example.AppStart
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun call(method: String): String {
        val activity = AppStart.startMainActivity()
        // Stays "no reply" if none of the three result callbacks runs before the looper is idled.
        var reply = "no reply"
        activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod("minevio/sdk", method, null, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Runs the main looper's pending work, so a reply posted there is recorded before call
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("noSuchMethod"))
    }
}
