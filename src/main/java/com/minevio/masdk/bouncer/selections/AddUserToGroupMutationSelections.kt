/*
 * Describes the setVisitor mutation and the response it selects, as a tree of Apollo compiled
 * fields. The root field passes four operation variables as arguments and asks for a Visitor. That
 * Visitor's nested mobileDevices entries are described by their own list. Property initializers in
 * the object run top to bottom, so each nested list sits above the field that references it.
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
import com.minevio.masdk.bouncer.type.Visitor

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object AddUserToGroupMutationSelections {
  /**
   * Selection set for each device inside the visitor's mobileDevices list. Only id, isRegistered
   * and role are declared non-null, so registrationDate and registrationUrl may come back null.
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

  /**
   * Fields read from the Visitor that setVisitor returns. mobileDevices is a non-null list of
   * non-null devices, so an empty list is allowed but a null entry is not.
   */
  private val __setVisitor: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build(), 
  CompiledField.Builder(
    name = "name",
    type = GraphQLString.type.notNull()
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
    name = "expirationDate",
    type = AWSDateTime.type
  ).build()
  )

  /**
   * Each argument is bound to the operation variable of the same name, whose value is filled in
   * when the mutation runs.
   */
  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "setVisitor",
    type = Visitor.type.notNull()
  ).arguments(listOf(
      CompiledArgument.Builder(
      name = "email", 
      value = CompiledVariable("email")
    ).build(), 
      CompiledArgument.Builder(
      name = "expirationDate", 
      value = CompiledVariable("expirationDate")
    ).build(), 
      CompiledArgument.Builder(
      name = "name", 
      value = CompiledVariable("name")
    ).build(), 
      CompiledArgument.Builder(
      name = "visitorGroupMembership", 
      value = CompiledVariable("visitorGroupMembership")
    ).build()
    )
  ).selections(__setVisitor).build()
  )
}
