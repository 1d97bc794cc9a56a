/*
 * Serialises the variables of GetVisitorGroupsQuery: the only variable, filter, is optional, and
 * it is written as a nested object only when the caller set it. Reading is not supported.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.minevio.masdk.bouncer.GetVisitorGroupsQuery
import com.minevio.masdk.bouncer.type.adapter.VisitorGroupsFilter_InputAdapter

public object GetVisitorGroupsQuery_VariablesAdapter : Adapter<GetVisitorGroupsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorGroupsQuery {
    // Parsing variables is refused with IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: GetVisitorGroupsQuery) {
    // Optional.Absent leaves the key out of the request entirely, which is not the same as sending
    // filter: null.
    if (value.filter is Optional.Present) {
      writer.name("filter")
      // present() unwraps the Optional.Present value and obj() brackets the VisitorGroupsFilter
      // fields in a JSON object, so the output reads "filter": { ... }.
      VisitorGroupsFilter_InputAdapter.obj().present().toJson(writer, customScalarAdapters, value.filter)
    }
  }
}
