/*
 * Describes the getCurrentTenant query, which takes no arguments and returns one non-null
 * BasicTenant. It selects the tenant's tenantId and name, both declared non-null. The nested list
 * is declared first because the root field's initializer reads it.
 */
package com.minevio.masdk.bouncer.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import com.minevio.masdk.bouncer.type.BasicTenant
import com.minevio.masdk.bouncer.type.GraphQLID
import com.minevio.masdk.bouncer.type.GraphQLString

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object GetCurrentTenantQuerySelections {
  private val __getCurrentTenant: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "tenantId",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
  ).build()
  )

  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "getCurrentTenant",
    type = BasicTenant.type.notNull()
  ).selections(__getCurrentTenant).build()
  )
}
