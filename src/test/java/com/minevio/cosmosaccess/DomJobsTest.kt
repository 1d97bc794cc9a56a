/*
 * Robolectric tests of the lock flow: presenting tokens to one stub lock, reporting access events,
 * office mode, thresholds and nonce retries. Further tests cover the configuration manager's
 * command queue, response and data parsers, and the chunked, CRC-terminated token frame. Each
 * instance clears the static discovered locks and Radio devices and then places its own lock.
 * Tests mutate that lock (rssi, answer, expiredNonces) before the scan starts, then read the app's
 * event strings and the lock's record of what it received.
 */
package com.minevio.cosmosaccess

import android.bluetooth.BluetoothDevice
import com.minevio.cosmosaccess.example.AppStart
import com.minevio.domsdk.DomConfigurationManager
import com.minevio.domsdk.profile.callback.DomConfigurationCallback
import com.minevio.domsdk.profile.domprotocol.Dialogs
import com.minevio.domsdk.domain.DomLocks
import com.minevio.domsdk.profile.domprotocol.OssTokenParser
import com.minevio.domsdk.profile.Xsalsa
import com.minevio.domsdk.profile.domprotocol.DtsParser
import org.junit.Assert.assertNull
import java.util.zip.CRC32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ble.DomLock
import stubs.ble.Radio

@RunWith(RobolectricTestRunner::class)
class DomJobsTest {
    private val app = TestApp()
    /**
     * DomLocks.discoveredLocks and Radio.devices are static. Clearing them first keeps locks from
     * earlier tests out of this one, and the scan sees only this lock.
     */
    private val lock = AppStart.lock(app.backend).also {
        DomLocks.discoveredLocks.clear()
        Radio.devices.clear()
        Radio.place(it)
    }

    /**
     * Copies the matching events while holding app.events' monitor. The returned list is a
     * snapshot that later additions do not change, so size checks on it are stable.
     */
    private fun events(kind: String) = synchronized(app.events) { app.events.filter { it.contains(kind) } }

    /** Registers, synchronises and starts the scan; the lock is opened at once (automatic presenting). */
    private fun scanning(): TestApp = app.synced().apply { listen("minevio/sdk/scan", arrayListOf(true, true, false)) }

    /**
     * Weakens the lock's signal for a second and then makes it strong again, so the scan sees the
     * lock go and come back. The strong value must be set last, because the following waits depend
     * on it.
     */
    private fun rearm() {
        lock.rssi = -70
        AppStart.settle(1000) { false }
        lock.rssi = -35
    }

    @Test
    fun aLockWithAnAccessTokenIsOpenedAndAtlasHearsOfIt() {
        scanning()
        assertTrue(app.until { events("onPresentCardFinished").isNotEmpty() })
        assertTrue(events("onPresentCardFinished").single().contains("\"status\":\"0\""))
        assertTrue(app.until { app.backend.atlas.accessEvents.size >= 2 })
        // Comparing as a set ignores the order in which the two access events reach the backend,
        // and duplicate opCodes are collapsed.
        assertEquals(setOf("TOKEN_SEND_TO_LOCK", "ACCESS_GRANTED"), app.backend.atlas.accessEvents.map { it["opCode"].asString }.toSet())
    }

    @Test
    fun aLockInTheScanIsFoundWhileAutomaticPresentingIsOff() {
        scanning().until { events("onPresentCardFinished").isNotEmpty() }
        assertEquals("success null", app.call("changeScanType", mapOf("automaticallyPresentCard" to false)))
        rearm()
        assertTrue(app.until { events("onReaderFound").any { it.contains("11223344") } })
    }

    @Test
    fun aDenialIsReportedWithItsReason() {
        // With this answer the lock denies access. The app must report the reason text, the same
        // text the parser test gives for code 0x81 with info 1.
        lock.answer = 0x81
        scanning()
        assertTrue(app.until { events("onReaderAccessEvent").isNotEmpty() })
        assertTrue(events("onReaderAccessEvent").single().contains("Transponder invalid"))
    }

    @Test
    fun theToggleTokenSwitchesOfficeModeOnThenOff() {
        // The first onPresentCardFinished comes from the automatic presentation. It is skipped by
        // drop(1) below.
        scanning().until { events("onPresentCardFinished").isNotEmpty() }
        app.send("presentCardToReader", mapOf("selectedReaderID" to "11223344", "omToken" to true))
        assertTrue(app.until { events("onPresentCardFinished").size == 2 })
        app.send("presentCardToReader", mapOf("selectedReaderID" to "11223344", "omToken" to true))
        assertTrue(app.until { events("onPresentCardFinished").size == 3 })
        // The two toggle presentations must report ENABLED and then DISABLED. The value is cut out
        // of the event's JSON text after officeModeResult.
        assertEquals(listOf("ENABLED", "DISABLED"), events("onPresentCardFinished").drop(1).map { it.substringAfter("officeModeResult\":\"").substringBefore('"') })
    }

    @Test
    fun aLockUnderTheThresholdIsNotFound() {
        lock.rssi = -42
        scanning()
        // For 1.5 s at the default threshold the lock must not be presented. Raising the threshold
        // to high is what lets the same signal through.
        AppStart.settle(1500) { false }
        assertTrue(events("onPresentCardStarting").isEmpty())
        app.send("setThreshold", mapOf("thresholdValue" to "high"))
        assertTrue(app.until { events("onPresentCardStarting").isNotEmpty() })
    }

    @Test
    fun anExpiredNonceIsRetriedWithANewOne() {
        // The lock rejects one nonce as expired. The app must retry with a new one and succeed, so
        // the lock ends up holding two tokens.
        lock.expiredNonces = 1
        scanning()
        assertTrue(app.until { events("onPresentCardFinished").isNotEmpty() })
        assertTrue(events("onPresentCardFinished").single().contains("\"status\":\"0\""))
        assertEquals(2, lock.tokens.size)
    }

    @Test
    fun aLockWithoutATokenGetsNone() {
        // With the reader removed at the backend there is no token to send. The outcome is an
        // access event, and the lock receives nothing.
        app.backend.readers.remove("11223344")
        scanning()
        assertTrue(app.until { events("onReaderAccessEvent").isNotEmpty() })
        assertTrue(lock.tokens.isEmpty())
    }

    @Test
    fun theConfigurationManagerCommandsTheLockAndReadsItsAdvertisement() {
        val responses = mutableListOf<String>()
        val callback = object : DomConfigurationCallback {
            override fun onLockConnected(device: BluetoothDevice) { responses += "connected" }
            override fun onLockDisconnected(device: BluetoothDevice) {}
            override fun onResponse(device: BluetoothDevice, dialog: Dialogs, response: String?) { responses += "$dialog" }
            override fun onConnectFailed(device: BluetoothDevice) { responses += "failed" }
        }
        // The manager parses the lock's advertisement when it is built, so the type, serial,
        // firmware and assignment values are readable without a connection.
        val configuration = DomConfigurationManager(app.activity, callback, lock.advertisement())
        configuration.enableLogger(true)
        // enableLogger(true) must create a log file whose name starts with DOM- in the app's files
        // directory.
        assertTrue(app.activity.filesDir.list()!!.any { it.startsWith("DOM-") })
        assertEquals(listOf("cylinder", "11223344", "8800", "true"),
            listOf(configuration.getTypeName(), configuration.getSnr(), configuration.getFwVersion(), "${configuration.isAssigned()}"))
        val device = Radio.adapter().getRemoteDevice(lock.address)
        // This command is sent before connect. It must be held until the connection is up, which
        // makes two responses: connected and REQUEST_ALIVE.
        configuration.sendCommand(Dialogs.REQUEST_ALIVE)
        configuration.connect(device)
        assertTrue(app.until { responses.size == 2 })
        configuration.sendCommand(Dialogs.OPEN)
        assertTrue(app.until { responses.size == 3 })
        // onLockDisconnected records nothing, so after reconnecting the count goes from 3 to 4
        // through the second connected entry alone.
        configuration.disconnect()
        AppStart.settle(500) { false }
        configuration.connect(device)
        assertTrue(app.until { responses.size == 4 })
        AppStart.settle(500) { false }
        // Connected with nothing queued: a command sent now still reaches the lock.
        configuration.sendCommand(Dialogs.HISEC_SN_READER)
        assertTrue(app.until { responses.size == 5 })
        // Dialogs with no frame of their own send nothing, not the last frame again.
        configuration.sendCommand(Dialogs.MASTER_ENTRY)
        configuration.sendCommand(Dialogs.BATTERY_STATUS)
        AppStart.settle(500) { false }
        // MASTER_ENTRY and BATTERY_STATUS add no response, so the list stays at five entries.
        assertEquals(listOf("connected", "REQUEST_ALIVE", "OPEN", "connected", "HISEC_SN_READER"), responses)
        // The lock saw one command byte for each answered dialog, in send order. No extra frame
        // was sent for the two dialogs without their own frame.
        assertEquals(listOf(0x62, 0xA7, 0xF9), lock.commands)
    }

    @Test
    fun ossResponsesAreParsedByTheirCode() {
        // Builds a 38-byte response with the code at byte 14 and the info in the top three bits of
        // byte 15. For example, info 1 becomes 1 shl 5 = 0x20.
        fun response(code: Int, info: Int = 0) = ByteArray(38).also { it[14] = code.toByte(); it[15] = (info shl 5).toByte() }
        assertEquals(OssTokenParser.CodeInfo.ACCESS_GRANTED, OssTokenParser(response(0x80)).checkAccessCode())
        assertEquals("Transponder invalid", OssTokenParser(response(0x81, 1)).getReason())
        assertEquals("battery low", OssTokenParser(response(0xDD)).getReason())
        // An 11-byte buffer is too short to count as a valid response.
        assertFalse(OssTokenParser(ByteArray(11)).isResponseValid())
    }

    @Test
    fun parsersKeepTheirOwnStateAndSigningWithoutAKeyGivesNoTag() {
        val receiving = DtsParser()
        receiving.receivedAllData(byteArrayOf(1, 1, 5))
        // A second parser is created after the first has received data. The first must still
        // return its own data, so parser state is per instance.
        DtsParser()
        assertEquals(listOf<Byte>(5), receiving.getReceivedData()?.toList())
        // Signing without a key gives null instead of a tag.
        assertNull(Xsalsa(null).signMessage(byteArrayOf(1), ByteArray(32)))
    }

    @Test
    fun framesEndInTheirInvertedCrcAndGoIn18ByteChunks() {
        lock.rssi = -35
        assertTrue(scanning().until { lock.tokens.isNotEmpty() })
        // The token frame: 5 chunks of a [part, 5] header and up to 18 bytes.
        val written = lock.written.filter { it.size > 2 && it[1].toInt() == 5 }
        assertEquals(listOf(1, 2, 3, 4, 5), written.map { it[0].toInt() })
        // The first four chunks are full: 2 header bytes and 18 data bytes make 20. The last chunk
        // may be shorter.
        assertEquals(listOf(20, 20, 20, 20), written.take(4).map { it.size })
        val whole = written.flatMap { it.drop(2) }.toByteArray()
        // The CRC covers all data except its own last 4 bytes and is inverted. inv() on a Long
        // also flips the upper 32 bits, so the mask keeps the low 32. Example: CRC 0x12345678
        // becomes 0xEDCBA987.
        val crc = CRC32().apply { update(whole, 0, whole.size - 4) }.value.inv() and 0xFFFFFFFFL
        // foldRight starts from the last byte, so the first of the four bytes ends up least
        // significant. The CRC is stored little-endian, for example 87 A9 CB ED for 0xEDCBA987.
        assertEquals(crc, whole.takeLast(4).foldRight(0L) { b, acc -> (acc shl 8) or (b.toLong() and 0xFF) })
    }

}
