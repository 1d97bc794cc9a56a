/*
 * One label set and the logs gathered under it.
 */
package com.minevio.masdk.utils.grafana

data class BatchEntry(
    val labels: Map<String, String>,
    val logEntries: ArrayList<LokiLog>
)
