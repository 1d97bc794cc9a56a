/*
 * Writes a VisitorGroupsFilter input object whose two fields, name and type, are both optional and
 * nullable. Each field is emitted only when it is present. A present null is written as an
 * explicit JSON null.
 */
package com.minevio.masdk.bouncer.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.minevio.masdk.bouncer.type.VisitorGroupsFilter

public object VisitorGroupsFilter_InputAdapter : Adapter<VisitorGroupsFilter> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitorGroupsFilter {
    // Input objects are write-only, so this throws.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: VisitorGroupsFilter) {
    // For example, name = Optional.Present(null) writes "name": null, while Optional.Absent writes
    // nothing for name.
    if (value.name is Optional.Present) {
      writer.name("name")
      // NullableStringAdapter writes the unwrapped value and writes a JSON null when it is null.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.name)
    }
    if (value.type is Optional.Present) {
      writer.name("type")
      // type follows the same present-or-absent rule as name, so either field, both or neither may
      // appear.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.type)
    }
  }
}
