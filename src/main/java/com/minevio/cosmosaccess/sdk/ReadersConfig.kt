/*
 * Builds a fixed list of per-reader-type threshold settings, created once when the companion
 * object is first used. Each entry pairs a ReaderType with an integer (20 for DOM, 10 for the
 * others) and a map from ThresholdLevels to a negative integer. That map comes from one of three
 * private builders. IX30, IX50 and JUNO share the same values, and every map uses the same MANUAL
 * value.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.masdk.utils.ReaderThresholdConfig
import com.minevio.masdk.utils.ReaderThresholdConfig.ThresholdLevels
import com.minevio.masdk.utils.ReaderType

private const val IX10_LOW_THRESHOLD = -49
private const val IX10_MID_THRESHOLD = -52
private const val IX10_HIGH_THRESHOLD = -56
private const val IX_LOW_THRESHOLD = -52
private const val IX_MID_THRESHOLD = -60
private const val IX_HIGH_THRESHOLD = -65
private const val DOM_LOW_THRESHOLD = -37
private const val DOM_MID_THRESHOLD = -40
private const val DOM_HIGH_THRESHOLD = -43
private const val OM_RSSI_THRESHOLD = -73

class ReadersConfig {
    companion object {
        /**
         * Entries are not deduplicated, so a second entry for an existing ReaderType would leave
         * the choice to whatever reads this list. Each builder call creates a new map, so the
         * three IX-based entries hold equal but separate maps.
         */
        val config = listOf(
            ReaderThresholdConfig(
                ReaderType.DOM,
                20,
                thresholdOfDOM()
            ),
            ReaderThresholdConfig(
                ReaderType.IX10,
                10,
                thresholdOfIX10()
            ),
            ReaderThresholdConfig(
                ReaderType.IX30,
                10,
                thresholdOfIX()
            ),
            ReaderThresholdConfig(
                ReaderType.IX50,
                10,
                thresholdOfIX()
            ),
            ReaderThresholdConfig(
                ReaderType.JUNO,
                10,
                thresholdOfIX()
            )
        )

        /**
         * Values fall as the level rises: LOW -49, MEDIUM -52, HIGH -56. MANUAL is the shared -73
         * value and sits outside that sequence.
         */
        private fun thresholdOfIX10(): Map<ThresholdLevels, Int> {
            return mapOf(
                ThresholdLevels.LOW to IX10_LOW_THRESHOLD,
                ThresholdLevels.MEDIUM to IX10_MID_THRESHOLD,
                ThresholdLevels.HIGH to IX10_HIGH_THRESHOLD,
                ThresholdLevels.MANUAL to OM_RSSI_THRESHOLD
            )
        }

        /**
         * Same pattern with a wider spread: -52, -60, -65, then MANUAL at -73.
         */
        private fun thresholdOfIX(): Map<ThresholdLevels, Int> {
            return mapOf(
                ThresholdLevels.LOW to IX_LOW_THRESHOLD,
                ThresholdLevels.MEDIUM to IX_MID_THRESHOLD,
                ThresholdLevels.HIGH to IX_HIGH_THRESHOLD,
                ThresholdLevels.MANUAL to OM_RSSI_THRESHOLD
            )
        }

        /**
         * Narrowest and highest range of the three: -37, -40, -43, with MANUAL still at -73.
         */
        private fun thresholdOfDOM(): Map<ThresholdLevels, Int> {
            return mapOf(
                ThresholdLevels.LOW to DOM_LOW_THRESHOLD,
                ThresholdLevels.MEDIUM to DOM_MID_THRESHOLD,
                ThresholdLevels.HIGH to DOM_HIGH_THRESHOLD,
                ThresholdLevels.MANUAL to OM_RSSI_THRESHOLD
            )
        }
    }
}
