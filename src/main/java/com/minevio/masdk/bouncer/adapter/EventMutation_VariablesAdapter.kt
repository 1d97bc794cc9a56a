/*
 * Writes the variables of EventMutation as members of a JSON object in a fixed order: date,
 * optional dtsResponse, readerId, optional tokenId, then opCode. fromJson always throws, so the
 * adapter only writes.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.minevio.masdk.bouncer.EventMutation
import com.minevio.masdk.bouncer.type.adapter.MobileOpCode_ResponseAdapter

public object EventMutation_VariablesAdapter : Adapter<EventMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EventMutation {
      throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: EventMutation) {
        writer.name("date")
        AnyAdapter.toJson(writer, customScalarAdapters, value.date)
        // dtsResponse and tokenId are written only when Present; Absent leaves the key out, while
        // Present(null) sends an explicit null through NullableStringAdapter.
        if (value.dtsResponse is Optional.Present) {
            writer.name("dtsResponse")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.dtsResponse)
        }
        // readerId is required and always written, between the two optional fields.
        writer.name("readerId")
        StringAdapter.toJson(writer, customScalarAdapters, value.readerId)
        if (value.tokenId is Optional.Present) {
            writer.name("tokenId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.tokenId)
        }
        writer.name("opCode")
        // opCode is always written, through MobileOpCode_ResponseAdapter.
        MobileOpCode_ResponseAdapter.toJson(writer, customScalarAdapters, value.opCode)
    }
}
