package com.minevio.cosmosaccess

import android.os.Looper
import com.google.gson.Gson
import com.minevio.cosmosaccess.example.AppStart
import com.minevio.masdk.database.MASDKDatabase
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The app started as AppStart starts it, with a fresh backend, and the Dart side's calls. */
class TestApp {
    init {
        freshDatabase()
    }

    val backend = BackendServer()
    val activity: MainActivity = AppStart.startMainActivity()
    val messenger: BinaryMessenger = activity.flutterEngine.dartExecutor.binaryMessenger
    val events = mutableListOf<String>()

    /** Calls a method and waits for its reply: "success <json>", "error <code> ..." or "notImplemented". */
    fun call(method: String, arguments: Map<String, Any?>? = null, channel: String = "minevio/sdk"): String {
        var reply: String? = null
        messenger.invokeMethod(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success ${if (result is String) result else Gson().toJson(result)}" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage $errorDetails" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        until { reply != null }
        return reply ?: "no reply"
    }

    /** Calls a method that answers through events only (or not at all), without waiting. */
    fun send(method: String, arguments: Map<String, Any?>? = null) = messenger.invokeMethod("minevio/sdk", method, arguments, object : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    })

    fun listen(channel: String, arguments: Any? = null) = messenger.listen(channel, arguments, object : EventChannel.EventSink {
        override fun success(event: Any?) { synchronized(events) { events += "$event" } }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { synchronized(events) { events += "error $errorCode" } }
        override fun endOfStream() {}
    })

    fun register(mobileId: String) = call("registerMobile", mapOf("inviteURL" to backend.invite(mobileId)))

    /** Registers and synchronises, and waits until the whole sync is stored. */
    fun synced(mobileId: String = "mobile-1"): TestApp = apply {
        register(mobileId)
        call("synchronize", mapOf("force" to true))
        until { lastSynced() }
    }

    private fun lastSynced() = call("getOrganizations", mapOf("isOffline" to true)).contains("lastSyncTime")

    companion object {
        /** Each test starts as a newly installed app: the SDK's database singleton outlives Robolectric's reset. */
        fun freshDatabase() = MASDKDatabase::class.java.getDeclaredField("INSTANCE").run {
            isAccessible = true
            set(null, null)
        }
    }

    /** Lets time pass (AppStart.settle) until done() holds or thirty seconds have passed. */
    fun until(done: () -> Boolean): Boolean = AppStart.settle(30_000, done)
}
