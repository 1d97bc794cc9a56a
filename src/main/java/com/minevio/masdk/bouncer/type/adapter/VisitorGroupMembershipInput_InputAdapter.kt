/*
 * Writes a VisitorGroupMembershipInput as two required fields, visitorGroupExternalRef and role.
 * It is write-only and has no fields that can be left out.
 */
package com.minevio.masdk.bouncer.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.type.VisitorGroupMembershipInput

public object VisitorGroupMembershipInput_InputAdapter : Adapter<VisitorGroupMembershipInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitorGroupMembershipInput {
    // Input objects are only written, so reading one throws.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: VisitorGroupMembershipInput) {
    writer.name("visitorGroupExternalRef")
    StringAdapter.toJson(writer, customScalarAdapters, value.visitorGroupExternalRef)
    writer.name("role")
    // The role enum reuses Role_ResponseAdapter.toJson, which writes its rawValue string. Enums
    // have the same encoding for input and output.
    Role_ResponseAdapter.toJson(writer, customScalarAdapters, value.role)
  }
}
