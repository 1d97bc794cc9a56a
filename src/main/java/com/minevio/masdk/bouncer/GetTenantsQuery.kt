/*
 * Defines a GraphQL query that takes no arguments and fetches every tenant with its calamityId,
 * name, orgId and tenantId. The client sends the document or its fixed id, writes no variables,
 * and decodes the reply through adapter() into Data, which holds a list of GetTenant. rootField()
 * describes that shape under the Query type.
 */
package com.minevio.masdk.bouncer

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.adapter.GetTenantsQuery_ResponseAdapter
import com.minevio.masdk.bouncer.selections.GetTenantsQuerySelections

/**
 * The class has no fields, so equals and hashCode below compare only the class.
 */
class GetTenantsQuery : Query<GetTenantsQuery.Data> {
    /**
     * Any two GetTenantsQuery instances compare equal, because there is no state to tell them
     * apart.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class

    /**
     * Hashing the class keeps hashCode consistent with equals, so every instance has the same
     * hash.
     */
    override fun hashCode(): Int = this::class.hashCode()

    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        // This query takes no variables.
    }

    /**
     * Each element of the getTenants JSON array becomes one GetTenant.
     */
    override fun adapter(): Adapter<Data> = GetTenantsQuery_ResponseAdapter.Data.obj()

    data class Data(
        val getTenants: List<GetTenant>,
    ) : Query.Data

    data class GetTenant(
        val calamityId: String,
        val name: String,
        val orgId: String,
        val tenantId: String,
    )

    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.minevio.masdk.bouncer.type.Query.type,
    ).selections(
        selections = GetTenantsQuerySelections.__root,
    ).build()

    companion object {
        const val OPERATION_ID: String = "a61bd2e99e2c704b5eceef210d420a2256f932b2d999567597d882aa943d34b0"

        val OPERATION_DOCUMENT: String
            get() = "query GetTenants { getTenants { calamityId name orgId tenantId } }"

        const val OPERATION_NAME: String = "GetTenants"
    }
}
