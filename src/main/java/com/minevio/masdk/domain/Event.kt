/*
 * Event envelope with a type, a timestamp, a deduplication GUID, an optional reader event and an
 * optional DOM event.
 */
package com.minevio.masdk.domain

import com.google.gson.annotations.Expose
import com.minevio.masdk.utils.JSONConvertable

data class Event(val eventType:EventType, val eventTimestamp: String, val deduplicationGuid:String, val readerEvent: ReaderEvent?=null, val atlasEvent: DOMEvent?=null): JSONConvertable {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy.
     */
    @Expose(serialize = false)
    var id:String?=null

    /**
     * atlasEvent is left out of this text.
     */
    override fun toString(): String {
        return "Event(eventType=$eventType, eventTimestamp='$eventTimestamp', deduplicationGuid='$deduplicationGuid', readerEvent=$readerEvent, id=$id)"
    }
}
