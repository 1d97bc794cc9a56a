/*
 * Serialises the variables of GetMobileTenantsQuery into a GraphQL request: toJson writes one
 * field, mobileId, as a string. The adapter works in one direction only and is never meant to
 * parse data.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.GetMobileTenantsQuery

public object GetMobileTenantsQuery_VariablesAdapter : Adapter<GetMobileTenantsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetMobileTenantsQuery {
    // Any attempt to read these variables back from JSON throws IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: GetMobileTenantsQuery) {
    writer.name("mobileId")
    // StringAdapter is the non-null string adapter, so the mobileId name and its value are always
    // written together.
    StringAdapter.toJson(writer, customScalarAdapters, value.mobileId)
  }
}
