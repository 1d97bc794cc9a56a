/*
 * Describes the addAccessEvent mutation, which sends one input object built from five operation
 * variables and reads back only the id of the created event.
 */
package com.minevio.masdk.bouncer.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.minevio.masdk.bouncer.type.AccessEvent
import com.minevio.masdk.bouncer.type.GraphQLID

@Suppress(
    "RedundantExplicitType",
    "LocalVariableName",
)
object EventMutationSelections {
  private val __addAccessEvent: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "id",
    type = GraphQLID.type.notNull()
  ).build()
  )

  /**
   * The input object renames one variable: its dateReceivedFromLock key takes the value of the
   * variable named date. The other four keys match their variable names, so renaming either side
   * means keeping this mapping in step.
   */
  val __root: List<CompiledSelection> = listOf(
  CompiledField.Builder(
    name = "addAccessEvent",
    type = AccessEvent.type.notNull()
  ).arguments(listOf(
      CompiledArgument.Builder(
      name = "input", 
      value = mapOf<String, CompiledVariable>("dateReceivedFromLock" to CompiledVariable("date"), "dtsResponse" to CompiledVariable("dtsResponse"), "opCode" to CompiledVariable("opCode"), "readerId" to CompiledVariable("readerId"), "tokenId" to CompiledVariable("tokenId"))
    ).build()
    )
  ).selections(__addAccessEvent).build()
  )
}
