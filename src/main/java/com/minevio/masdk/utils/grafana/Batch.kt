/*
 * Groups logs by label set: a log joins the first entry whose labels equal its own, or else starts
 * a new entry.
 */
package com.minevio.masdk.utils.grafana

class Batch(var entries: ArrayList<BatchEntry>) {
    fun addEntry(log: LokiLog, labels: Map<String, String>) {
        val idx = entries.indexOfFirst { it.labels == labels }
        if (idx == -1) entries.add(BatchEntry(labels, arrayListOf(log)))
        else entries[idx].logEntries.add(log)
    }
}
