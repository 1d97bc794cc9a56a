/*
 * Sends an addAccessEvent GraphQL mutation through Apollo and reads back the new event's id.
 * EventMutation_VariablesAdapter writes the constructor values out as operation variables, and the
 * document text binds them into the mutation input. EventMutation_ResponseAdapter then parses the
 * reply into Data, whose shape matches the selections in rootField.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.adapter.EventMutation_ResponseAdapter
import com.minevio.masdk.bouncer.adapter.EventMutation_VariablesAdapter
import com.minevio.masdk.bouncer.selections.EventMutationSelections
import com.minevio.masdk.bouncer.type.MobileOpCode

/**
 * date is typed Any because it fills the AWSDateTime custom scalar, sent as dateReceivedFromLock.
 * dtsResponse and tokenId are nullable in the document, so they default to Optional.Absent rather
 * than an explicit null.
 */
data class EventMutation(
  val date: Any,
  val dtsResponse: Optional<String?> = Optional.Absent,
  val readerId: String,
  val tokenId: Optional<String?> = Optional.Absent,
  val opCode: MobileOpCode
) : Mutation<EventMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    EventMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = EventMutation_ResponseAdapter.Data.obj()

  /**
   * Root field named data of the schema Mutation type, carrying EventMutationSelections to
   * describe the response shape to Apollo.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.minevio.masdk.bouncer.type.Mutation.type
      ).selections(EventMutationSelections.__root)
        .build()

  data class Data(
    val addAccessEvent: AddAccessEvent
  ) : Mutation.Data

  data class AddAccessEvent(
    val id: String
  )

  companion object {
    const val OPERATION_ID: String =
        "740a290ee4ce97b080fd7b94e86acdeb44d6c2483790cd9fa71955fcf8552621"

    /**
     * Each ${'$'} in the raw string yields a literal dollar sign, so the text carries GraphQL
     * variables such as $date. The getter rebuilds the string on every read.
     */
    val OPERATION_DOCUMENT: String
      get() =
        """mutation EventMutation(${'$'}date: AWSDateTime!, ${'$'}dtsResponse: String, ${'$'}readerId: String!, ${'$'}tokenId: String, ${'$'}opCode: MobileOpCode!) { addAccessEvent(input: { dateReceivedFromLock: ${'$'}date dtsResponse: ${'$'}dtsResponse opCode: ${'$'}opCode readerId: ${'$'}readerId tokenId: ${'$'}tokenId } ) { id } }"""

    const val OPERATION_NAME: String = "EventMutation"
  }
}
