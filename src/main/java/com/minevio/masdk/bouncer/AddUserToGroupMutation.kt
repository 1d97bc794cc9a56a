/*
 * Describes the AddUserToGroup GraphQL mutation for Apollo Kotlin. It takes an email and a name,
 * plus an optional expiration date and visitor group memberships. serializeVariables passes this
 * instance to the variables adapter. adapter() parses the reply into Data, which holds the visitor
 * returned by setVisitor along with its mobile devices.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.adapter.AddUserToGroupMutation_ResponseAdapter
import com.minevio.masdk.bouncer.adapter.AddUserToGroupMutation_VariablesAdapter
import com.minevio.masdk.bouncer.selections.AddUserToGroupMutationSelections
import com.minevio.masdk.bouncer.type.VisitorGroupMembershipInput

/**
 * email and expirationDate are typed Any because the document declares them as the AWSEmail and
 * AWSDateTime scalars. Optional.Absent leaves a variable out of the request, which is not the same
 * as sending null.
 */
data class AddUserToGroupMutation(
  val email: Any,
  val name: String,
  val expirationDate: Optional<Any?> = Optional.Absent,
  val visitorGroupMembership: Optional<List<VisitorGroupMembershipInput>?> = Optional.Absent
) : Mutation<AddUserToGroupMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AddUserToGroupMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = AddUserToGroupMutation_ResponseAdapter.Data.obj()

  /**
   * Builds the root "data" field of the Mutation type with this operation's selections, which
   * Apollo uses for cache normalization.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.minevio.masdk.bouncer.type.Mutation.type
  ).selections(AddUserToGroupMutationSelections.__root).build()

  data class Data(
    val setVisitor: SetVisitor
  ) : Mutation.Data

  data class SetVisitor(
    val id: String,
    val name: String,
    val email: Any?,
    val mobileDevices: List<MobileDevice>,
    val expirationDate: Any?
  )

  data class MobileDevice(
    val id: String,
    val isRegistered: Boolean,
    val registrationDate: Any?,
    val registrationUrl: String?,
    val role: String
  )

  companion object {
    const val OPERATION_ID: String =
        "487515e10bb9d2a16678c94b3006b2083e2825965aea9ef664333bcddcd689b6"

    const val OPERATION_NAME: String = "AddUserToGroup"

    /**
     * The ${'$'} template writes a literal dollar sign into the string. Because this is a getter,
     * the string is rebuilt on every call.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "mutation AddUserToGroup(${'$'}email: AWSEmail!, ${'$'}name: String!, ${'$'}expirationDate: AWSDateTime, ${'$'}visitorGroupMembership: [VisitorGroupMembershipInput!]) { setVisitor(email: ${'$'}email, name: ${'$'}name, expirationDate: ${'$'}expirationDate, visitorGroupMembership: ${'$'}visitorGroupMembership) { id name email mobileDevices { id isRegistered registrationDate registrationUrl role } expirationDate } }"
  }
}
