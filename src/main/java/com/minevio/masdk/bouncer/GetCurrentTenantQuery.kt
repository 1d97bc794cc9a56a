/*
 * Defines an Apollo GraphQL query that takes no variables and fetches the current tenant's
 * tenantId and name. Apollo calls id, document and name to send it, and serializeVariables writes
 * nothing. GetCurrentTenantQuery_ResponseAdapter turns the reply into Data matching the selections
 * attached in rootField.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.adapter.GetCurrentTenantQuery_ResponseAdapter
import com.minevio.masdk.bouncer.selections.GetCurrentTenantQuerySelections

class GetCurrentTenantQuery : Query<GetCurrentTenantQuery.Data> {
  /**
   * The class has no fields, and equality and hashCode depend only on the runtime class, so any
   * two instances are equal and hash alike.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query has no variables.
  }

  override fun adapter(): Adapter<Data> = GetCurrentTenantQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.minevio.masdk.bouncer.type.Query.type
      ).selections(GetCurrentTenantQuerySelections.__root)
        .build()

  /**
   * Because these are non-null types, a parsed Data carries a tenant with both tenantId and name.
   */
  data class Data(
    val getCurrentTenant: GetCurrentTenant
  ) : Query.Data

  data class GetCurrentTenant(
    val tenantId: String,
    val name: String
  )

  companion object {
    const val OPERATION_ID: String =
        "db2441a7718305d09708577240a703797e86e8a6d98efbcd772b02573f13700a"

    val OPERATION_DOCUMENT: String
      get() =
        "query GetCurrentTenant { getCurrentTenant { tenantId name } }"

    const val OPERATION_NAME: String = "GetCurrentTenant"
  }
}
