/*
 * Serialises the variables of GetVisitorByIdQuery into a GraphQL request: toJson writes the single
 * field id as a string. Reading is not supported.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.GetVisitorByIdQuery

public object GetVisitorByIdQuery_VariablesAdapter : Adapter<GetVisitorByIdQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery {
    // Variables only go out, so parsing them throws IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: GetVisitorByIdQuery) {
    writer.name("id")
    // id goes through the non-null StringAdapter, so every request carries this field.
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
  }
}
