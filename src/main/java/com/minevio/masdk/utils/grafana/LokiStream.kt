/*
 * Converts logs that share one label set into a Loki stream, where each value is a pair of
 * timestamp string and message.
 */
package com.minevio.masdk.utils.grafana

import java.text.DecimalFormat

data class LokiStream(val stream: Map<String, String>, val values: List<List<String>>) {

    companion object {
        fun fromLogs(
            logs: List<LokiLog>, labels: Map<String, String>
        ): LokiStream {
            // The "#" pattern with no grouping prints the whole number without separators, so 1500
            // ms becomes "1500000000" nanoseconds.
            val format = DecimalFormat("#")
            format.groupingSize = 0
            return LokiStream(
                labels,
                logs.map {
                    // Timestamps in nanoseconds, as Loki expects
                    listOf(
                        format.format(it.timestamp.time * 1000000),
                        it.message
                    )
                }
            )
        }
    }
}
