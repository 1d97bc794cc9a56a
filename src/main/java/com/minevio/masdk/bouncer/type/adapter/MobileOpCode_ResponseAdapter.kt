/*
 * Converts the MobileOpCode enum to and from its raw GraphQL string, in both directions, so it can
 * be used in responses and in inputs alike.
 */
package com.minevio.masdk.bouncer.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.type.MobileOpCode

public object MobileOpCode_ResponseAdapter : Adapter<MobileOpCode> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileOpCode {
    // The !! makes a JSON null here fail with NullPointerException, so the field must be non-null.
    val rawValue = reader.nextString()!!
    return MobileOpCode.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: MobileOpCode) {
    // Writes rawValue, the same string that safeValueOf reads.
    writer.value(value.rawValue)
  }
}
