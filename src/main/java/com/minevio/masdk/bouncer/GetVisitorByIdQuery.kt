/*
 * Describes a GraphQL query that fetches one visitor by id, along with the visitor's mobile
 * devices and visitor-group memberships. Apollo gets the operation id, text and name from the
 * companion constants. It writes the single id variable through the variables adapter and parses
 * the response into the nested Data classes through the response adapter. rootField joins the root
 * Query type with the generated selections to describe the fields requested. The nested classes
 * mirror the selection set one field at a time.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.adapter.GetVisitorByIdQuery_ResponseAdapter
import com.minevio.masdk.bouncer.adapter.GetVisitorByIdQuery_VariablesAdapter
import com.minevio.masdk.bouncer.selections.GetVisitorByIdQuerySelections
import com.minevio.masdk.bouncer.type.Role

data class GetVisitorByIdQuery(
  val id: String,
) : Query<GetVisitorByIdQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes the constructor's id as the $id variable, which the document declares as ID!, so it
    // cannot be null.
    GetVisitorByIdQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so the response is read as a JSON object.
   */
  override fun adapter(): Adapter<Data> = GetVisitorByIdQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder(
        name = "data",
        type = com.minevio.masdk.bouncer.type.Query.type
      )
      .selections(GetVisitorByIdQuerySelections.__root)
      .build()

  data class Data(
    val getVisitorById: GetVisitorById,
  ) : Query.Data

  data class GetVisitorById(
    val id: String,
    val name: String,
    val expirationDate: Any?,
    val email: Any?,
    val mobileDevices: List<MobileDevice>,
    val visitorGroupMembership: List<VisitorGroupMembership>,
  )

  data class MobileDevice(
    val id: String,
    val isRegistered: Boolean,
    val registrationDate: Any?,
    val registrationUrl: String?,
    val role: String,
  )

  /**
   * Here role is the Role enum, while MobileDevice.role is a plain String.
   */
  data class VisitorGroupMembership(
    val visitorGroup: VisitorGroup,
    val role: Role,
  )

  data class VisitorGroup(
    val id: String,
    val name: String,
    val tenantId: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "653f6387e64874b00aa3a1ad168ff6f9a884545971c38de17174508cc989520e"

    /**
     * This is a getter, so the string is rebuilt on every access; ${'$'} puts a literal dollar
     * sign into the GraphQL text.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query GetVisitorById(${'$'}id: ID!) { getVisitorById(id: ${'$'}id) { id name expirationDate email mobileDevices { id isRegistered registrationDate registrationUrl role } visitorGroupMembership { visitorGroup { id name tenantId } role } } }"

    const val OPERATION_NAME: String = "GetVisitorById"
  }
}
