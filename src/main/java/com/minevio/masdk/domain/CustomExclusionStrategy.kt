/*
 * Gson rule that omits the atlasEvent and readerEvent fields when the matching constructor flag is
 * true.
 */
package com.minevio.masdk.domain

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class CustomExclusionStrategy(private val excludeAtlasEvent: Boolean, private val excludeReaderEvent: Boolean) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        // A null attribute has a null name, so it falls to else and is kept.
        return when (f?.name) {
            "atlasEvent" -> excludeAtlasEvent
            "readerEvent" -> excludeReaderEvent
            else -> false
        }
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
