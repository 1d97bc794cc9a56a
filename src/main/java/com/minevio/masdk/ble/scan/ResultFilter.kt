/*
 * Pairs a list of filter strings, stored uppercase, with a callback that handles a scan result.
 */
package com.minevio.masdk.ble.scan

import no.nordicsemi.android.support.v18.scanner.ScanResult

class ResultFilter(filters: List<String>, val processor: (ScanResult) -> Unit)  {
    val filters =  filters.map { it.uppercase() }
}
