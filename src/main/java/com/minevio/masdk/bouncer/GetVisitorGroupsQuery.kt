/*
 * Defines a GraphQL query that fetches a tenant's visitor groups, optionally narrowed by a filter,
 * together with each group's members, their mobile devices and their group memberships. The query
 * class supplies the operation id, text and name, hands variable writing and response parsing to
 * generated adapters, and roots its selections at the schema's Query type. The nested data classes
 * mirror the nesting of the requested fields.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.adapter.GetVisitorGroupsQuery_ResponseAdapter
import com.minevio.masdk.bouncer.adapter.GetVisitorGroupsQuery_VariablesAdapter
import com.minevio.masdk.bouncer.selections.GetVisitorGroupsQuerySelections
import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.bouncer.type.VisitorGroupsFilter

/**
 * With Optional.Absent the filter variable is left out of the request entirely, which is different
 * from sending an explicit null.
 */
data class GetVisitorGroupsQuery(
  val filter: Optional<VisitorGroupsFilter> = Optional.Absent
) : Query<GetVisitorGroupsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes this instance so the adapter reads the filter value from it.
    GetVisitorGroupsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = GetVisitorGroupsQuery_ResponseAdapter.Data.obj()

  /**
   * Describes the response as a field named data of the schema's Query type, with the generated
   * selection tree attached.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.minevio.masdk.bouncer.type.Query.type
  )
    .selections(GetVisitorGroupsQuerySelections.__root)
    .build()

  data class Data(
    val getVisitorGroupsForTenant: List<GetVisitorGroupsForTenant>
  ) : Query.Data

  data class VisitorGroup(
    val id: String,
    val name: String,
    val tenantId: String
  )

  data class VisitorGroupMembership(
    val visitorGroup: VisitorGroup,
    val role: Role
  )

  /**
   * registrationDate has no concrete Kotlin type here, so callers must cast it themselves.
   */
  data class MobileDevice(
    val id: String,
    val isRegistered: Boolean,
    val registrationDate: Any?,
    val registrationUrl: String?,
    val role: String
  )

  /**
   * expirationDate and email are typed Any?, so callers must cast them.
   */
  data class Member(
    val id: String,
    val name: String,
    val expirationDate: Any?,
    val email: Any?,
    val mobileDevices: List<MobileDevice>,
    val visitorGroupMembership: List<VisitorGroupMembership>
  )

  data class GetVisitorGroupsForTenant(
    val id: String,
    val name: String,
    val tenantId: String,
    val externalRef: String,
    val maxNumberOfMembers: Int?,
    val members: List<Member>
  )

  companion object {
    const val OPERATION_ID: String =
        "dbc4734ab570064e76996ff96c4f1c5e98726e911acc58b0646750c8f58ce96d"

    /**
     * The ${'$'} form puts a literal dollar sign in the text, so $filter reaches the server as a
     * GraphQL variable instead of being read as a Kotlin template.
     */
    val OPERATION_DOCUMENT: String
      get() = "query GetVisitorGroups(${'$'}filter: VisitorGroupsFilter) { getVisitorGroupsForTenant(filter: ${'$'}filter) { id name tenantId externalRef maxNumberOfMembers members { id name expirationDate email mobileDevices { id isRegistered registrationDate registrationUrl role } visitorGroupMembership { visitorGroup { id name tenantId } role } } } }"

    const val OPERATION_NAME: String = "GetVisitorGroups"
  }
}
