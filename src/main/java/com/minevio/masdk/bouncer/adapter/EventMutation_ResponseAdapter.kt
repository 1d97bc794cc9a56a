/*
 * Reads and writes the response of EventMutation, which holds a single addAccessEvent object
 * carrying only its id. Data hands the nested object to AddAccessEvent through obj(). Both
 * fromJson methods collect matching keys in a loop and then require every field with !!, so a
 * response missing addAccessEvent or its id throws NullPointerException.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.EventMutation

public object EventMutation_ResponseAdapter {
    public object Data : Adapter<EventMutation.Data> {
        public val RESPONSE_NAMES: List<String> = listOf("addAccessEvent")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EventMutation.Data {
            var addAccessEvent: EventMutation.AddAccessEvent? = null

            // The loop ends on the first lookup result other than 0, so the only key stored is
            // addAccessEvent.
            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> addAccessEvent = AddAccessEvent.obj().fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            return EventMutation.Data(
                addAccessEvent!!
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: EventMutation.Data) {
            writer.name("addAccessEvent")
            AddAccessEvent.obj().toJson(writer, customScalarAdapters, value.addAccessEvent)
        }
    }

    public object AddAccessEvent : Adapter<EventMutation.AddAccessEvent> {
        /**
         * Only id is read, and its position 0 selects the single branch in fromJson below.
         */
        public val RESPONSE_NAMES: List<String> = listOf("id")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EventMutation.AddAccessEvent {
            var id: String? = null

            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // For example {"id":"e1"} yields AddAccessEvent("e1"), while {} fails at id!!.
            return EventMutation.AddAccessEvent(
                id!!
            )
        }

        /**
         * Writes the single id key back, so fromJson and toJson handle the same one-field object.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: EventMutation.AddAccessEvent) {
            writer.name("id")
            StringAdapter.toJson(writer, customScalarAdapters, value.id)
        }
    }
}
