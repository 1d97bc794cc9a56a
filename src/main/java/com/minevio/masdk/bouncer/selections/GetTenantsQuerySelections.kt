/*
 * Describes the getTenants query, which takes no arguments and returns a non-null list of non-null
 * Tenant objects. Each tenant is read with the four fields listed in __getTenants.
 */
package com.minevio.masdk.bouncer.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.minevio.masdk.bouncer.type.GraphQLID
import com.minevio.masdk.bouncer.type.GraphQLString
import com.minevio.masdk.bouncer.type.Tenant

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object GetTenantsQuerySelections {
  /**
   * All four fields are declared non-null. calamityId and orgId are typed as plain strings, while
   * tenantId uses the ID type.
   */
  private val __getTenants: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "calamityId",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "orgId",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "tenantId",
    type = GraphQLID.type.notNull()
  ).build()
  )

  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "getTenants",
    type = Tenant.type.notNull().list().notNull()
  ).selections(__getTenants).build()
  )
}
