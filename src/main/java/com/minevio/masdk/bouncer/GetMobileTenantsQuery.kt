/*
 * Defines a GraphQL query that fetches the current mobile user, with its id and list of tenants
 * and roles, for one mobileId. A client writes the mobileId with serializeVariables and sends
 * either the operation document or its fixed id. It then reads the JSON reply through adapter()
 * into Data, GetCurrentMobileUser and Tenant. rootField() gives the same response shape as a field
 * tree under the Query type.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.adapter.GetMobileTenantsQuery_ResponseAdapter
import com.minevio.masdk.bouncer.adapter.GetMobileTenantsQuery_VariablesAdapter
import com.minevio.masdk.bouncer.selections.GetMobileTenantsQuerySelections

/**
 * As a data class, two instances with the same mobileId are equal and share a hash code.
 */
data class GetMobileTenantsQuery(
    val mobileId: String,
) : Query<GetMobileTenantsQuery.Data> {
    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        // The variables adapter writes mobileId, which the document declares as a non-null ID.
        GetMobileTenantsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the object adapter so it reads and writes a whole JSON object into Data.
     */
    override fun adapter(): Adapter<Data> = GetMobileTenantsQuery_ResponseAdapter.Data.obj()

    data class Data(
        val getCurrentMobileUser: GetCurrentMobileUser,
    ) : Query.Data

    data class GetCurrentMobileUser(
        val mobileId: String,
        val tenants: List<Tenant>,
    )

    data class Tenant(
        val tenantId: String,
        val role: String,
    )

    /**
     * The root field is always named "data" and typed as Query, with the selection tree for this
     * operation below it.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.minevio.masdk.bouncer.type.Query.type,
    ).selections(
        selections = GetMobileTenantsQuerySelections.__root,
    ).build()

    companion object {
        const val OPERATION_ID: String = "7550d344f7c480d3174a1b3116dab3957e68fc5c803ea09982ed69dbf40d048e"

        val OPERATION_DOCUMENT: String
            get() = "query GetMobileTenants(${'$'}mobileId: ID!) { getCurrentMobileUser(mobileId: ${'$'}mobileId) { mobileId tenants { tenantId role } } }"

        const val OPERATION_NAME: String = "GetMobileTenants"
    }
}
