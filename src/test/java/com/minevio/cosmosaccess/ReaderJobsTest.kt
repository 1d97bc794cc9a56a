/*
 * Robolectric tests of the reader flow: scanning with a threshold, found and lost events,
 * automatic and manual presenting, identifying a reader, the frame layout with its BCC, and
 * sending a long token in chunks. Stub DoorReaders are placed on Radio when each instance is
 * built. Tests listen on the scan channel, wait on the app's event strings and then check what
 * each reader recorded.
 */
package com.minevio.cosmosaccess

import com.minevio.cosmosaccess.example.AppStart
import com.minevio.masdk.ble.rcam.BleRequestToken
import com.minevio.masdk.ble.rcam.RCamManager
import com.minevio.masdk.ble.rcam.RCamRequest
import com.minevio.masdk.ble.rcam.RCamResponse
import no.nordicsemi.android.ble.data.Data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ble.DoorReader
import stubs.ble.Radio

@RunWith(RobolectricTestRunner::class)
class ReaderJobsTest {
    private val app = TestApp()
    private val readers = AppStart.readers().also { Radio.place(*it) }

    private fun synced(): TestApp = app.synced()

    /**
     * Filters under app.events' monitor and returns a snapshot copy, so counts read from it do not
     * change afterwards.
     */
    private fun events(kind: String) = synchronized(app.events) { app.events.filter { it.contains(kind) } }

    @Test
    fun readersAboveTheThresholdAreFoundAndLostWhenWeak() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        assertTrue(app.until { events("onReaderFound").size == 2 })
        // Weakening reader 0 to -75 must make the app report it as lost.
        readers[0].rssi = -75
        assertTrue(app.until { events("onReaderLost").any { it.contains("RD00000001") } })
    }

    @Test
    fun aReaderWithAnAutomaticTokenIsOpened() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, true))
        assertTrue(app.until { events("onPresentCardFinished").isNotEmpty() })
        assertTrue(events("onPresentCardFinished").single().contains("\"status\":\"0\""))
        // Exactly one token reached reader 0.
        assertEquals(1, readers[0].tokens.size)
    }

    @Test
    fun presentCardToReaderOpensWithAManualTokenOrReportsWhyNot() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        app.until { events("onReaderFound").size == 2 }
        // A manual present to RD00000002 delivers one token to readers[1].
        assertEquals("success null", app.call("presentCardToReader", mapOf("selectedReaderID" to "RD00000002")))
        assertTrue(app.until { events("onPresentCardFinished").size == 1 })
        assertEquals(1, readers[1].tokens.size)
        app.send("presentCardToReader", mapOf("selectedReaderID" to "RD00000003"))
        assertTrue(app.until { events("onPresentCardFinished").size == 2 })
        // Presenting to RD00000003 finishes with a status other than 0.
        assertFalse(events("onPresentCardFinished")[1].contains("\"status\":\"0\""))
        // Without selectedReaderID the call is rejected with error 404.
        assertTrue(app.call("presentCardToReader", mapOf()).startsWith("error 404"))
    }

    @Test
    fun identifyReaderAnswersForAReaderInTheScanOnly() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        app.until { events("onReaderFound").size == 2 }
        assertEquals("success identifying successful", app.call("identifyReader", mapOf("selectedReaderID" to "RD00000001")))
        // A reader that is not in the scan gives an error whose code starts with 1.
        assertTrue(app.call("identifyReader", mapOf("selectedReaderID" to "RD00000009")).startsWith("error 1"))
    }

    @Test
    fun theThresholdLevelDecidesWhichReadersAreFound() {
        readers[0].rssi = -63
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        app.until { events("onReaderFound").isNotEmpty() }
        AppStart.settle(1000) { false }
        // At -63 and the default threshold reader 1 is not found within the extra second. The
        // mixed-case HiGh level below is accepted and lets it through.
        assertFalse(events("onReaderFound").any { it.contains("RD00000001") })
        assertEquals("success null", app.call("setThreshold", mapOf("thresholdValue" to "HiGh")))
        assertTrue(app.until { events("onReaderFound").any { it.contains("RD00000001") } })
    }

    @Test
    fun theScanIsActiveWhileListened() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        assertEquals("success true", app.call("isScanActive"))
        assertEquals("success null", app.call("stopScan"))
        assertEquals("success false", app.call("isScanActive"))
        app.listen("minevio/sdk/scan", arrayListOf(true, true, false))
        // A listen followed by cancel leaves no active scan.
        app.messenger.cancel("minevio/sdk/scan", null)
        assertEquals("success false", app.call("isScanActive"))
    }

    @Test
    fun framesCarryTheirLengthAndBcc() {
        val frame = RCamRequest(BleRequestToken(1, 3, 2, 200, byteArrayOf(0x11))).toData().value!!
        // Arguments (1, 3, 2, 200) give 0x5A = 0x40 | 0x18 | 0x02, which holds id 1, count 3 and
        // index 2. 0xC8 is the 200 passed in. The length byte 0x05 counts the five bytes from 0xBD
        // to the last data byte.
        assertEquals(listOf(0x02, 0x80, 0x00, 0x00, 0x05, 0xBD, 0x5A, 0xC8, 0x01, 0x11), frame.take(10).map { it.toInt() and 0xFF })
        // The BCC is the XOR of every byte after the leading 0x02 up to the last data byte. Here
        // 0x80^0x05^0xBD^0x5A^0xC8^0x01^0x11 = 0xBA.
        assertEquals(0x80 xor 0x05 xor 0xBD xor 0x5A xor 0xC8 xor 0x01 xor 0x11, frame[10].toInt() and 0xFF)
        val reply = RCamResponse(Data(DoorReader.frame(byteArrayOf(0xBC.toByte(), 0, 0x07, 0x05, 0x00))))
        assertTrue(reply.valid)
        // Changing one byte in the middle must make the frame invalid.
        val corrupt = DoorReader.frame(byteArrayOf(0xBC.toByte(), 0, 0x07, 0x05, 0x00)).also { it[8] = 0x06 }
        assertFalse(RCamResponse(Data(corrupt)).valid)
    }

    @Test
    fun aLongTokenGoesInChunksOf200AndArrivesWhole() {
        synced().listen("minevio/sdk/scan", arrayListOf(true, true, false))
        app.until { events("onReaderFound").size == 2 }
        MainActivity.mobileAccessManager!!.taManager.let { ta ->
            kotlinx.coroutines.runBlocking {
                val token = ta.getValidAccessToken("RD00000002")!!
                val ta300 = "ACCESS:" + "x".repeat(300)
                // The payload starts with 0x0a and a two-byte length: 307 is 0x133, so the bytes
                // are 0xB3 (low seven bits plus 0x80) and 0x02 (307 shr 7). That makes 3 + 307 =
                // 310 bytes.
                val payload = (byteArrayOf(0x0a, (ta300.length or 0x80).toByte(), (ta300.length shr 7).toByte()) + ta300.toByteArray())
                // %02x writes each byte as two hex digits, negative bytes included, so 0xB3
                // becomes b3.
                ta.tokenStoreRepository.save(listOf(token.copy(payload = payload.joinToString("") { "%02x".format(it) })))
            }
        }
        app.send("presentCardToReader", mapOf("selectedReaderID" to "RD00000002"))
        assertTrue(app.until { events("onPresentCardFinished").isNotEmpty() })
        // Token chunks are the writes whose sixth byte is the 0xBD command. The test subtracts 11
        // bytes of framing from each.
        val chunks = readers[1].written.filter { (it[5].toInt() and 0xFF) == 0xBD }.map { it.size - 11 }
        // The 310 payload bytes take two chunks, the first carrying 200.
        assertEquals(2, chunks.size)
        assertEquals(200, chunks[0])
        assertTrue(events("onPresentCardFinished").single().contains("\"status\":\"0\""))
        assertEquals(1, readers[1].tokens.size)
    }

}
