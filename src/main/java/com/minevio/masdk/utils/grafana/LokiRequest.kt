/*
 * Turns a batch into a Loki push body with one stream per batch entry, in entry order.
 */
package com.minevio.masdk.utils.grafana

data class LokiRequest(val streams: List<LokiStream>) {
    companion object {
        fun fromBatch(batch: Batch): LokiRequest {
            return LokiRequest(
            batch.entries.map {
                LokiStream.fromLogs(it.logEntries,it.labels)
                } ) }
    }
}
