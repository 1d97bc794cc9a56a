/*
 * Holds a reader type, a signal hysteresis and a per-level threshold map, and uses the defaults
 * for any that are not passed.
 */
package com.minevio.masdk.utils

class ReaderThresholdConfig(
    var type: ReaderType = ReaderType.UNKNOWN,
    var signalHysteresis: Int = DEFAULT_HYSTERESIS,
    levels: Map<ThresholdLevels,Int>? = null,
) {
    // Falls back to the default levels when none are given
    var thresholdValues: Map<ThresholdLevels,Int> = levels ?: defaultLevels

    enum class ThresholdLevels {
        LOW,
        MEDIUM,
        HIGH,
        MANUAL
    }

    companion object{
        const val DEFAULT_HYSTERESIS = 10
        const val DEFAULT_THRESHOLD = -60
        /**
         * This is a getter, so each read builds a fresh map; values fall from LOW at -52 to MANUAL
         * at -73, and MEDIUM equals DEFAULT_THRESHOLD.
         */
        val defaultLevels: Map<ThresholdLevels,Int>
            get() = mapOf(
                ThresholdLevels.LOW to -52,
                ThresholdLevels.MEDIUM to -60,
                ThresholdLevels.HIGH to -65,
                ThresholdLevels.MANUAL to -73
            )
    }
}
