/*
 * Describes the getCurrentMobileUser query, keyed by the mobileId variable, and the nested shape
 * of its reply. The reply holds the user's mobileId plus a list of tenant memberships, each
 * carrying a tenantId and a role. The lists are nested leaf to root, so __tenants feeds
 * __getCurrentMobileUser, which feeds __root.
 */
package com.minevio.masdk.bouncer.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.minevio.masdk.bouncer.type.GraphQLID
import com.minevio.masdk.bouncer.type.GraphQLString
import com.minevio.masdk.bouncer.type.MobileUser
import com.minevio.masdk.bouncer.type.MobileUserTenant

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object GetMobileTenantsQuerySelections {
  private val __tenants: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "tenantId",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "role",
    type = GraphQLString.type.notNull()
  ).build()
  )

  /**
   * tenants is a non-null list of non-null MobileUserTenant entries, each read with the __tenants
   * selection. A user with no tenants yields an empty list rather than null.
   */
  private val __getCurrentMobileUser: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "mobileId",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "tenants",
    type = MobileUserTenant.type.notNull().list().notNull()
  ).selections(__tenants).build()
  )

  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "getCurrentMobileUser",
    type = MobileUser.type.notNull()
  ).arguments(listOf(
      CompiledArgument.Builder(
      name = "mobileId", 
      value = CompiledVariable("mobileId")
    ).build()
    )
  ).selections(__getCurrentMobileUser).build()
  )
}
