/*
 * Describes the getVisitorById query, where one id variable selects a Visitor and the reply is
 * read as a tree of nested selection lists. The visitor carries a list of mobile devices and a
 * list of group memberships. Each membership in turn holds a VisitorGroup with its own fields.
 * Lists are declared leaf first: __mobileDevices and __visitorGroup, then
 * __visitorGroupMembership, then __getVisitorById, then __root, because object initializers run
 * top to bottom.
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
object GetVisitorByIdQuerySelections {
  /**
   * Holds the same device fields as the device selections kept in the other selection objects.
   * Each object holds its own copy, so a change here affects only this query.
   */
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
   * Each membership pairs a non-null VisitorGroup with a non-null Role. The role here uses the
   * Role type, unlike the device role, which is a plain string.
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
   * expirationDate and email are the only nullable fields on the visitor. Both nested lists are
   * non-null lists of non-null items, so a visitor without devices or memberships yields empty
   * lists.
   */
  private val __getVisitorById: List<CompiledSelection> = listOf(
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

  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "getVisitorById",
    type = Visitor.type.notNull()
  ).arguments(listOf(
      CompiledArgument.Builder(
      name = "id", 
      value = CompiledVariable("id")
    ).build()
    )
  ).selections(__getVisitorById).build()
  )
}
