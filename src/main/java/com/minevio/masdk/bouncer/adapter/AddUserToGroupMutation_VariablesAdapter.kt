/*
 * Writes the variables of AddUserToGroupMutation as members of a JSON object. fromJson always
 * throws, so this adapter can only be used for writing.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.minevio.masdk.bouncer.AddUserToGroupMutation
import com.minevio.masdk.bouncer.type.adapter.VisitorGroupMembershipInput_InputAdapter

public object AddUserToGroupMutation_VariablesAdapter : Adapter<AddUserToGroupMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AddUserToGroupMutation {
      throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AddUserToGroupMutation) {
        // email and name are always written; email goes through AnyAdapter, which takes a non-null
        // value.
        writer.name("email")
        AnyAdapter.toJson(writer, customScalarAdapters, value.email)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        // Optional fields are written only when Present: Optional.Absent leaves the key out
        // entirely, while Present(null) sends an explicit JSON null. present() unwraps the
        // Optional before delegating.
        if (value.expirationDate is Optional.Present) {
            writer.name("expirationDate")
            NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.expirationDate)
        }
        if (value.visitorGroupMembership is Optional.Present) {
            writer.name("visitorGroupMembership")
            // Read the chain from the outside in: present() unwraps the Optional, nullable()
            // allows null, list() writes a JSON array, and obj() writes each element as an object
            // through VisitorGroupMembershipInput_InputAdapter.
            VisitorGroupMembershipInput_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.visitorGroupMembership)
        }
    }
}
