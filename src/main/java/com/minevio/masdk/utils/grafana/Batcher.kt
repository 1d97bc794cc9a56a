/*
 * Holds the current Batch; clearing swaps in a new empty one rather than emptying the old one.
 */
package com.minevio.masdk.utils.grafana

class Batcher {
    var batch: Batch = Batch(arrayListOf())
    fun addEntry(log: LokiLog, labels: Map<String, String>) {
        batch.addEntry(log, labels)
    }

    fun clearEntries() {
        batch = Batch(arrayListOf())
    }
}
