/*
 * A single log line with the time it was recorded.
 */
package com.minevio.masdk.utils.grafana

import java.util.Date

data class LokiLog(
    val timestamp: Date,
    val message: String
)
