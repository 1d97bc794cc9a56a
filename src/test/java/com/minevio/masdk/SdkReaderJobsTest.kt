/*
 * Runs reader operations against simulated BLE readers from AppStart.readers, placed on Radio,
 * together with the BackendServer. Construction order matters: the database is cleared, the
 * readers are placed, the manager is registered and scans for assigned and unassigned readers,
 * time passes so that getReader can find them, and then the single organisation is read. As the
 * assertions show, readers[0], [1] and [2] are RD00000001, RD00000002 and RD00000003, and their
 * fields show what each operation wrote.
 */
package com.minevio.masdk

import com.minevio.cosmosaccess.TestApp
import com.minevio.cosmosaccess.example.AppStart
import com.minevio.cosmosaccess.example.SdkExample.Companion.await
import com.minevio.cosmosaccess.example.SdkExample.Companion.organisationsTo
import com.minevio.cosmosaccess.example.SdkExample.Companion.registeredManager
import com.minevio.cosmosaccess.example.SdkExample.Companion.result
import com.minevio.masdk.ble.scan.PhysicalReader
import com.minevio.masdk.callbacks.GetTxPowerCallbacks
import com.minevio.masdk.callbacks.ScanCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.ScanOptions
import com.minevio.masdk.ta.enums.TxPower
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.ble.Radio

@RunWith(RobolectricTestRunner::class)
class SdkReaderJobsTest {
    init {
        TestApp.freshDatabase()
    }

    private val backend = BackendServer()
    /**
     * The readers are placed on Radio before the manager's scan starts, so the scan can find them.
     */
    private val readers = AppStart.readers().also { Radio.place(*it) }
    private val manager = registeredManager(backend, "mobile-1").also {
        it.startScan(ScanOptions(assignedReaders = true, unassignedReaders = true, presentCard = false), Quiet)
        // The condition is never true, so settle simply lets 1500 ms pass while the scan runs.
        AppStart.settle(1500) { false }
    }
    private val organisation = await<List<Organisation>> { manager.getOrganisations(organisationsTo(it)) }.single()

    @After
    fun stop() = backend.stop()

    @Test
    fun assignReaderExchangesKeysAndTellsTheBackend() {
        val reader = manager.getReader("RD00000003")!!
        // "RD0000003" has one digit fewer than RD00000003 and is refused with
        // INVALID_READER_ID_LENGTH before the real assignment is tried.
        assertTrue(result { manager.assignReader(organisation, "SN00000003", reader.copy(id = "RD0000003"), it) }.contains("INVALID_READER_ID_LENGTH"))
        assertEquals("success", result { manager.assignReader(organisation, "SN00000003", reader, it) })
        assertTrue(readers[2].assigned && readers[2].id == "RD00000003")
        // The backend stores the reader's public key as lowercase hex, two digits per byte; for
        // example, byte 0x0A becomes "0a".
        assertEquals(readers[2].publicKey.joinToString("") { "%02x".format(it) }, backend.readers["RD00000003"]!!["publicKey"].asString)
    }

    @Test
    fun unassignReaderTakesTheUnassignTokenThenTrashesAtTheBackend() {
        // The assignment's outcome is ignored; the test waits up to 3 s for the reader to report
        // itself assigned, then lets 1.5 s more pass before getReader is called again.
        manager.assignReader(organisation, "SN00000003", manager.getReader("RD00000003")!!, SdkExampleIgnore)
        AppStart.settle(3000) { readers[2].assigned }
        AppStart.settle(1500) { false }
        assertEquals("success", result { manager.unassignReader(organisation, "RD00000003", manager.getReader("RD00000003")!!, it) })
        assertFalse(readers[2].assigned)
        // Unassigning marks the reader as trash at the backend rather than removing its record.
        assertTrue(backend.readers["RD00000003"]!!["trash"].asBoolean)
    }

    @Test
    fun txPowerIsSetWithOrWithoutAConfigTokenAndReadBack() {
        assertEquals("success", result { manager.setTxPower(manager.getReader("RD00000002")!!, TxPower.dBm_MINUS_8, it) })
        // dBm_MINUS_8 is written as 0xF8, which is −8 as a two's-complement byte (256 − 8 = 248);
        // the −4 setting below likewise gives 0xFC.
        assertEquals(0xF8, readers[1].txPower)
        assertEquals("success", result { manager.setTxPower(manager.getReader("RD00000001")!!, TxPower.dBm_MINUS_4, it) })
        assertEquals(0xFC, readers[0].txPower)
        // Reads the setting back from the same reader, and it must give the enum name that was
        // written.
        assertEquals("dBm_MINUS_8", await<String> { done ->
            manager.getTxPower(manager.getReader("RD00000002")!!, object : GetTxPowerCallbacks {
                override fun onSuccess(txPower: TxPower) { done.complete("$txPower") }
                override fun onError(sdkError: SdkError) { done.complete("$sdkError") }
            })
        })
    }

    @Test
    fun exitConfigModeIsSentToTheReader() {
        assertEquals("success", result { manager.exitConfigMode(manager.getReader("RD00000002")!!, it) })
        // Byte 5 is masked because 0xBC is negative as a signed Byte and would never equal the Int
        // without it.
        assertTrue(readers[1].written.any { (it[5].toInt() and 0xFF) == 0xBC && it[6].toInt() == 0x0A })
    }

    /**
     * Ignores both outcomes; it is used where the test waits on the simulated reader's state
     * instead of the callback.
     */
    private object SdkExampleIgnore : com.minevio.masdk.callbacks.AssignReaderCallbacks {
        override fun onSuccess() {}
        override fun onError(sdkError: SdkError) {}
    }

    /**
     * Does nothing on any scan event, because the scan is started only so that getReader can find
     * the readers.
     */
    private object Quiet : ScanCallbacks {
        override fun onReaderFound(physicalReader: PhysicalReader) {}
        override fun onReaderLost(physicalReader: PhysicalReader) {}
        override fun onScanFailure(sdkError: SdkError) {}
        override fun onPresentCardStarting(readerId: String, isNoAccess: Boolean, readerName: String, command: String?) {}
        override fun onPresentCardFinished(readerId: String?, sdkError: SdkError?, params: ScanCallbacks.Params) {}
        override fun onNoAccess(readerName: String?, sdkError: SdkError, serialNumber: String?, omTokenId: String?) {}
    }
}
