/*
 * Maps each of three interaction modes to a list of interaction strings, and all three lists
 * contain AUTO.
 */
package com.minevio.masdk.ta.enums

/**
 * Internal . @suppress .
 */
internal enum class Interactions(val value: List<String>) {
    AUTO(listOf("AUTO", "SCANGO_BACKGROUND","UNLOCKEDMOBILE","SCANGO")),
    MANUAL(listOf("AUTO", "UNLOCKEDMOBILE","MANUAL")),
    BACKGROUND(listOf("AUTO", "SCANGO_BACKGROUND"))
}
