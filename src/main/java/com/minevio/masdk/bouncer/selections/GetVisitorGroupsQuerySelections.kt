/*
 * Describes the getVisitorGroupsForTenant query, which takes one filter variable and returns a
 * non-null list of visitor groups. Each group lists its members as full Visitor objects. Each
 * member again lists its devices and its group memberships, so the tree runs group, member,
 * membership, group. The inner visitorGroup selection stops at id, name and tenantId, so members
 * are not selected a second time inside each membership. Lists are ordered leaf first so that
 * every initializer reads lists already built.
 */
package com.minevio.masdk.bouncer.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.minevio.masdk.bouncer.type.AWSDateTime
import com.minevio.masdk.bouncer.type.AWSEmail
import com.minevio.masdk.bouncer.type.GraphQLBoolean
import com.minevio.masdk.bouncer.type.GraphQLID
import com.minevio.masdk.bouncer.type.GraphQLInt
import com.minevio.masdk.bouncer.type.GraphQLString
import com.minevio.masdk.bouncer.type.MobileDevice
import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.bouncer.type.Visitor
import com.minevio.masdk.bouncer.type.VisitorGroup
import com.minevio.masdk.bouncer.type.VisitorGroupMembership

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object GetVisitorGroupsQuerySelections {
  private val __mobileDevices: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "isRegistered",
    type = GraphQLBoolean.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "registrationDate",
    type = AWSDateTime.type
  ).build(), 
  CompiledField.Builder(
    name = "registrationUrl",
    type = GraphQLString.type
  ).build(), 
  CompiledField.Builder(
    name = "role",
    type = GraphQLString.type.notNull()
  ).build()
  )

  private val __visitorGroup: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "tenantId",
    type = GraphQLID.type.notNull()
  ).build()
  )

  /**
   * Membership entries inside each member point back to a VisitorGroup, which is selected only
   * through the short __visitorGroup list.
   */
  private val __visitorGroupMembership: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "visitorGroup",
    type = VisitorGroup.type.notNull()
  ).selections(__visitorGroup).build(), 
  CompiledField.Builder(
    name = "role",
    type = Role.type.notNull()
  ).build()
  )

  /**
   * Visitor fields for each group member, matching the six fields that the single-visitor query
   * selects. Only expirationDate and email may be null.
   */
  private val __members: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "expirationDate",
    type = AWSDateTime.type
  ).build(), 
  CompiledField.Builder(
    name = "email",
    type = AWSEmail.type
  ).build(), 
  CompiledField.Builder(
    name = "mobileDevices",
    type = MobileDevice.type.notNull().list().notNull()
  ).selections(__mobileDevices).build(), 
  CompiledField.Builder(
    name = "visitorGroupMembership",
    type = VisitorGroupMembership.type.notNull().list().notNull()
  ).selections(__visitorGroupMembership).build()
  )

  /**
   * These are the per-group fields. maxNumberOfMembers is the only nullable one. members is a
   * non-null list, so a group with no members comes back as an empty list.
   */
  private val __getVisitorGroupsForTenant: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "tenantId",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "externalRef",
    type = GraphQLString.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "maxNumberOfMembers",
    type = GraphQLInt.type
  ).build(), 
  CompiledField.Builder(
    name = "members",
    type = Visitor.type.notNull().list().notNull()
  ).selections(__members).build()
  )

  /**
   * The filter variable is forwarded as the only argument. The result is a non-null list of
   * non-null VisitorGroup objects, each read with __getVisitorGroupsForTenant.
   */
  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "getVisitorGroupsForTenant",
    type = VisitorGroup.type.notNull().list().notNull()
  ).arguments(listOf(
      CompiledArgument.Builder(
      name = "filter", 
      value = CompiledVariable("filter")
    ).build()
    )
  ).selections(__getVisitorGroupsForTenant).build()
  )
}
