/*
 * Robolectric tests of the app's background scanning, Bluetooth state events, NFC reader mode,
 * device-id change handling and window security. Each test drives the app through TestApp channel
 * calls (call, send, listen) and waits with app.until or AppStart.settle. It then checks the
 * outcome through Robolectric shadows, the scanner service reached through Host, the static
 * MainActivity.mobileAccessManager and the stub readers placed on Radio. The NFC feature is
 * switched on before any app object is built.
 */
package com.minevio.cosmosaccess

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.WindowManager
import com.minevio.cosmosaccess.example.AppStart
import com.minevio.cosmosaccess.example.Host
import com.minevio.cosmosaccess.sdk.ScannerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.ble.Radio

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * This block is declared above the properties, and Kotlin runs init blocks and property
     * initialisers in source order. So NFC is present before TestApp and the readers are created.
     */
    init {
        // This phone has NFC (the other tests' phones have none).
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    /**
     * A new app and reader set for each test instance, so the tests do not share scan state
     * through these fields.
     */
    private val app = TestApp()
    /**
     * The stub readers are placed on Radio immediately, so they are in range before any test
     * starts a scan.
     */
    private val readers = AppStart.readers().also { Radio.place(*it) }

    /**
     * The !! fails with NullPointerException when no scanner service is running. Call this only
     * after a wait has shown that the service exists.
     */
    private fun service() = Host.scannerService()!!

    @Test
    fun enableBackgroundRunsTheScannerInTheForegroundUntilDisabled() {
        assertEquals("success null", app.call("enableBackground"))
        // The null-safe chain is needed because right after enableBackground the service may not
        // have been created yet.
        assertTrue(app.until { Host.scannerService()?.let { shadowOf(it).lastForegroundNotification } != null })
        val notification = shadowOf(service()).lastForegroundNotification
        assertEquals(R.drawable.notification, notification.smallIcon.resId)
        // single() also requires the notification to have exactly one action.
        assertEquals("Close application", notification.actions.single().title)
        assertEquals("success null", app.call("disableBackground"))
        // This passes both when the service is gone and when its foreground notification is
        // cleared, because the ?. chain yields null in either case.
        assertTrue(app.until { Host.scannerService()?.let { shadowOf(it).lastForegroundNotification } == null })
    }

    @Test
    fun aBeaconScanOpensAReaderAndStopsOnTheNotificationsAction() {
        // Reader 0 is expected to receive a token, so the app is synced before the scan starts.
        app.synced()
        app.call("enableBackground")
        app.send("startBeaconScan")
        assertTrue(app.until { readers[0].tokens.isNotEmpty() })
        assertEquals("success true", app.call("isBeaconScanActive"))
        // Pressing the notification action must stop the scan both in the channel's view
        // (isBeaconScanActive) and in the manager's own flag. These are checked separately.
        Host.press("Close application")
        assertTrue(app.until { app.call("isBeaconScanActive") == "success false" })
        assertFalse(MainActivity.mobileAccessManager!!.isScanActive())
    }

    @Test
    fun theScanStopsAfterTwentyQuietSecondsAndMotionStartsItAgain() {
        app.synced()
        app.call("enableBackground")
        // Stopped while its countdown runs and started again: the new start still gets its stop.
        app.send("startBeaconScan")
        app.send("stopBeaconScan")
        app.send("startBeaconScan")
        assertTrue(app.until { MainActivity.mobileAccessManager!!.isScanActive() })
        // 21 000 ms is one second past the twenty quiet seconds the test name describes. The
        // predicate lets the settle end early once the scan has stopped.
        AppStart.settle(21_000) { !MainActivity.mobileAccessManager!!.isScanActive() }
        assertFalse(MainActivity.mobileAccessManager!!.isScanActive())
        Host.move()
        // No wait is used here, so the restart triggered by motion must already be visible when
        // Host.move returns.
        assertTrue(MainActivity.mobileAccessManager!!.isScanActive())
        app.send("stopBeaconScan")
        assertEquals("success false", app.call("isBeaconScanActive"))
    }

    @Test
    fun theServiceKeepsScanningWhenTheActivityIsDestroyedInBackgroundMode() {
        app.synced()
        app.call("enableBackground")
        // The activity goes through pause, stop and destroy in order, as the system would tear it
        // down.
        AppStart.activity!!.pause().stop().destroy()
        assertTrue(app.until { ScannerService.isBeaconScanActive && MainActivity.mobileAccessManager!!.isScanActive() })
        // Ends the background mode this test turned on. ScannerService.isBeaconScanActive and
        // MainActivity.mobileAccessManager are static and outlive the destroyed activity.
        app.send("stopBackground")
    }

    @Test
    fun bluetoothStateAndItsChangesReachTheUi() {
        // The Bluetooth channel replies with the state name as a quoted string, so the expected
        // reply contains escaped quotes.
        assertEquals("success \"ON\"", app.call("state", channel = "minevio/blue"))
        app.listen("minevio/blue/state")
        Host.bluetooth(false)
        Host.bluetooth(true)
        // The exact list comparison requires one event per change, in order: OFF and then ON, with
        // no repeats.
        assertTrue(app.until { app.events == listOf("\"OFF\"", "\"ON\"") })
        assertEquals("success true", app.call("isOn", channel = "minevio/blue"))
        app.messenger.cancel("minevio/blue/state", null)
        Host.bluetooth(false)
        // After cancel, the 300 ms settle gives a further change time to arrive. The event count
        // must stay at 2.
        AppStart.settle(300) { false }
        assertEquals(2, app.events.size)
    }

    @Test
    fun nfcReaderModeIsOnForNfcBWhenThePhoneHasNfc() {
        // Reader mode depends on the NFC hardware that the init block switched on.
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(app.activity)).isInReaderMode)
    }

    @Test
    fun aChangedDeviceIdRemovesEveryOrganisation() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        app.register("mobile-1")
        app.register("mobile-2")
        AppStart.startMainActivity()
        assertTrue(app.call("getOrganizations", mapOf("isOffline" to true)).contains("mobile-2"))
        // Changing ANDROID_ID and then starting the activity again is what makes the app treat the
        // phone as a different device.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "another-phone")
        AppStart.startMainActivity()
        // Every registered mobile, not only the latest, must be marked trash at the backend.
        assertTrue(app.until { listOf("mobile-1", "mobile-2").all { app.backend.mobiles[it]!!["trash"].asBoolean } })
        // A fresh TestApp reads the stored organisations again. No entry with a mobileId may be
        // left.
        assertFalse(TestApp().call("getOrganizations", mapOf("isOffline" to true)).contains("mobileId"))
    }

    @Test
    fun theWindowIsSecureWhileItLacksFocus() {
        val activity: Activity = app.activity
        activity.onWindowFocusChanged(false)
        // In Kotlin the infix and binds tighter than !=, so this tests (flags and FLAG_SECURE) !=
        // 0.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        activity.onWindowFocusChanged(true)
        assertNotNull(activity.window)
        assertFalse(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }
}
