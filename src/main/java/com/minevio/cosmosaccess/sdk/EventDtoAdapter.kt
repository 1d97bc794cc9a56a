/*
 * Gson serializer for EventDto that writes each non-null event field under its property name and
 * hands the nested objects to the serialization context. Null fields are left out, so the object
 * holds only the events that are set.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class EventDtoAdapter : JsonSerializer<EventDto> {
    override fun serialize(
        src: EventDto?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null src gives an empty object. With a null context, context?.serialize returns null,
        // and JsonObject.add stores that as JSON null.
        val jsonObject = JsonObject()
        src?.onReaderFound?.let { jsonObject.add("onReaderFound", context?.serialize(it)) }
        src?.onReaderLost?.let { jsonObject.add("onReaderLost", context?.serialize(it)) }
        src?.onPresentCardFinished?.let {
            jsonObject.add(
                "onPresentCardFinished",
                context?.serialize(it)
            )
        }
        src?.onPresentCardStarting?.let {
            jsonObject.add(
                "onPresentCardStarting",
                context?.serialize(it)
            )
        }
        src?.onReaderAccessEvent?.let {
            jsonObject.add(
                "onReaderAccessEvent",
                context?.serialize(it)
            )
        }
        return jsonObject
    }
}
