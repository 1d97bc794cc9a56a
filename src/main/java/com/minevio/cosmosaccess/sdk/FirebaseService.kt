/*
 * Passes the App Check token from a Flutter method call to the handler that MobileAccessManager
 * currently holds.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.masdk.MobileAccessManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall

class FirebaseService(
    private val mobileAccessManager: MobileAccessManager
): FlutterActivity() {

    fun firebaseAppCheckToken(
        call: MethodCall
    ) {
        val firebaseAppCheckToken = call.argument<String>("firebaseAppCheckToken")

        // If the argument or the handler is missing, nothing happens, and no reply goes back to
        // Flutter.
        if (firebaseAppCheckToken != null) {
            mobileAccessManager.getOnFirebaseAppCheckTokenResultHandler()?.let {
                it(firebaseAppCheckToken)
            }
        }
    }

}
