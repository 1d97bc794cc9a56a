package com.minevio.masdk.utils

/**
 * Matches android.util.Log priorities 2 to 6; ASSERT (7) is "unknown".
 */
internal fun Int.logLevelName() = when (this) {
    2 -> "verbose"
    3 -> "debug"
    4 -> "info"
    5 -> "warn"
    6 -> "error"
    else -> "unknown"
}
