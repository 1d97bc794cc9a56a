/*
 * Wraps an EventDto and turns it into the JSON string sent for one event. Callers run
 * setEventProperty first, so only the chosen event survives, then call build. Gson serializes the
 * outer object by reflection under the "eventDto" key and hands the nested EventDto to
 * EventDtoAdapter.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class EventDtoBuilder(
    @SerializedName("eventDto")
    var eventDto: EventDto? = EventDto()
) {

    // Keep only the event named by propertyToSend, clear all others
    fun setEventProperty(propertyToSend: String): EventDtoBuilder {
        // If eventDto is null, the block is skipped and the builder comes back unchanged.
        eventDto?.apply {
            // For example, "onReaderLost" keeps onReaderLost and nulls the other four properties
            // assigned here, while an unknown name nulls all five.
            onReaderFound =
                if (propertyToSend == "onReaderFound") onReaderFound else null
            onReaderLost =
                if (propertyToSend == "onReaderLost") onReaderLost else null
            onPresentCardFinished =
                if (propertyToSend == "onPresentCardFinished") onPresentCardFinished else null
            onPresentCardStarting =
                if (propertyToSend == "onPresentCardStarting") onPresentCardStarting else null
            onReaderAccessEvent =
                if (propertyToSend == "onReaderAccessEvent") onReaderAccessEvent else null

        }
        return this
    }

    // Build the instance to Json-String
    fun build(): String {
        // A new Gson is built on each call, with the adapter registered only for EventDto.
        val eventDtoAdapter = EventDtoAdapter()
        val gson = GsonBuilder()
            .registerTypeAdapter(EventDto::class.java, eventDtoAdapter)
            .create()
        return gson.toJson(this)
    }
}
