package com.minevio.cosmosaccess.example

import android.os.Looper
import androidx.startup.InitializationProvider
import com.google.gson.Gson
import com.minevio.cosmosaccess.MainActivity
import com.minevio.masdk.utils.grafana.LokiLogger
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import stubs.ble.DomLock
import stubs.ble.DoorReader
import stubs.ble.Radio
import stubs.keystore.AndroidKeyStoreProvider

/**
 * The app's start: Android (Robolectric) hosts MainActivity, with the stand-in backend and key
 * store, and this plays the Dart side. It reads a script (system property "script", default
 * example/sample.script), one step a line:
 *   call <channel> <method> [json arguments]
 *   listen <channel> [json arguments]
 *   cancel <channel>
 *   http <METHOD> <url>     (a request to a stand-in server, e.g. its /admin calls)
 *   rssi <address> <dBm|off> (moves a placed BLE device, or stops its advertising)
 *   answer <address> <code>  (the DOM lock's next OSS code: 0x80 granted, 0x81 denied, 0xDD battery low)
 *   bluetooth on|off, move, press <notification action>, destroy   (the phone: see Host)
 * and prints every reply and event in order. In a line, {backend} stands for the backend's URL and
 * {invite:<mobile id>} for an invite the backend hands out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val gson = Gson()

    @Test
    fun run() {
        val backend = BackendServer(port = System.getProperty("backend.port", "0").toInt())
        if (System.getProperty(LokiLogger.PUSH_URL_PROPERTY) == null) {
            System.setProperty(LokiLogger.PUSH_URL_PROPERTY, "${backend.baseUrl}/loki/api/v1/push")
        }
        val activity = startMainActivity()
        Radio.place(*readers(), lock(backend))
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        File(System.getProperty("script", "example/sample.script")).readLines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .map { line -> line.replace("{backend}", backend.baseUrl).replace(Regex("\\{invite:([^}]*)}")) { backend.invite(it.groupValues[1]) } }
            .forEach { step(messenger, it) }
        settle(2000) { false }
        backend.stop()
    }

    private fun step(messenger: BinaryMessenger, line: String) {
        val parts = line.split(Regex("\\s+"), limit = if (line.startsWith("call")) 4 else 3)
        println("> $line")
        when (parts[0]) {
            "call" -> {
                var reply: String? = null
                messenger.invokeMethod(parts[1], parts[2], arguments(parts.getOrNull(3)), object : MethodChannel.Result {
                    override fun success(result: Any?) { reply = "success ${gson.toJson(result)}" }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        reply = "error $errorCode $errorMessage ${gson.toJson(errorDetails)}"
                    }
                    override fun notImplemented() { reply = "notImplemented" }
                })
                settle(REPLY_WAIT_MS) { reply != null }
                println("  ${parts[2]}: ${reply ?: "no reply"}")
                // A call answered with null has its outcome in events (a presentation's): they get as long.
                if (reply == "success null") settle(REPLY_WAIT_MS) { false }
            }
            "listen" -> messenger.listen(parts[1], arguments(parts.getOrNull(2)), object : EventChannel.EventSink {
                override fun success(event: Any?) = println("  event ${parts[1]}: $event")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("  event ${parts[1]}: error $errorCode $errorMessage $errorDetails")
                override fun endOfStream() = println("  event ${parts[1]}: end")
            }).also { settle(LISTEN_WAIT_MS) { false } }
            "cancel" -> messenger.cancel(parts[1], null)
            "rssi" -> {
                Radio.devices.single { it.address == parts[1] }.rssi = parts[2].toIntOrNull()
                settle(LISTEN_WAIT_MS * 2) { false }
            }
            "bluetooth" -> Host.bluetooth(parts[1] == "on").also { settle(LISTEN_WAIT_MS) { false } }
            "move" -> Host.move().also { settle(LISTEN_WAIT_MS * 4) { false } }
            "press" -> Host.press(parts.drop(1).joinToString(" ")).also { settle(LISTEN_WAIT_MS * 2) { false } }
            "destroy" -> activity!!.pause().stop().destroy().also { settle(LISTEN_WAIT_MS * 2) { false } }
            "answer" -> (Radio.devices.single { it.address == parts[1] } as DomLock).answer = parts[2].removePrefix("0x").toInt(16)
            "http" -> with(URL(parts[2]).openConnection() as HttpURLConnection) {
                requestMethod = parts[1]
                println("  $responseCode ${(if (responseCode < 400) inputStream else errorStream).bufferedReader().readText()}")
            }
            else -> println("  unknown step")
        }
    }

    private fun arguments(json: String?): Any? = json?.let { gson.fromJson(it, Any::class.java) }

    companion object {
        /** The door readers placed at the start, matching the seeded backend. */
        fun readers() = arrayOf(
            DoorReader("AA:00:00:00:00:01", "RD00000001"),
            DoorReader("AA:00:00:00:00:02", "RD00000002", beacon = true),
            DoorReader("AA:00:00:00:00:03", "SN00000003", assigned = false)
        )

        /** The DOM lock placed at the start; the backend gets its key as the reader's publicKey. */
        fun lock(backend: BackendServer) = DomLock("AA:00:00:00:00:10", "11223344").also {
            it.rssi = -35
            backend.readers["11223344"]!!.addProperty("publicKey", it.publicKeyHex)
        }

        /**
         * Lets time pass as on a phone until done() or the time is up: the main looper runs, its
         * clock keeps up with the real one, and the placed BLE devices advertise.
         */
        fun settle(millis: Long, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + millis
            var lastAdvert = 0L
            while (!done() && System.currentTimeMillis() < end) {
                Host.runServices()
                if (System.currentTimeMillis() - lastAdvert > 300) {
                    Radio.advertise()
                    lastAdvert = System.currentTimeMillis()
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return done()
        }

        /**
         * Does what Android does when the app starts: the key store, the manifest's content
         * provider (androidx.startup, which starts WorkManager), the host's services and sensor,
         * then MainActivity.
         */
        fun startMainActivity(): MainActivity {
            AndroidKeyStoreProvider.install()
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.minevio.cosmosaccess.androidx-startup")
            Host.install()
            return Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it }.get()
        }

        /** The running MainActivity's controller, for the host to destroy it. */
        var activity: ActivityController<MainActivity>? = null

        private const val REPLY_WAIT_MS = 3000L
        private const val LISTEN_WAIT_MS = 500L
    }
}
