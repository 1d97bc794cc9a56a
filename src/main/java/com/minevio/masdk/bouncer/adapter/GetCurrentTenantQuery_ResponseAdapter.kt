/*
 * Converts the GetCurrentTenantQuery response between JSON and Kotlin objects. Data reads the
 * top-level getCurrentTenant object and passes it to GetCurrentTenant through obj().
 * GetCurrentTenant collects tenantId and name. Both fromJson methods collect keys in a loop until
 * the lookup gives an index outside their branches, then require every field with !!. The toJson
 * methods write the same keys back in list order.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.GetCurrentTenantQuery

public object GetCurrentTenantQuery_ResponseAdapter {
    public object Data : Adapter<GetCurrentTenantQuery.Data> {
        /**
         * Holds the single top-level key; index 0 selects the branch in fromJson.
         */
        public val RESPONSE_NAMES: List<String> = listOf("getCurrentTenant")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCurrentTenantQuery.Data {
            var getCurrentTenant: GetCurrentTenantQuery.GetCurrentTenant? = null

            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> getCurrentTenant = GetCurrentTenant.obj().fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // A reply without getCurrentTenant throws NullPointerException here.
            return GetCurrentTenantQuery.Data(
                getCurrentTenant!!
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCurrentTenantQuery.Data) {
            writer.name("getCurrentTenant")
            GetCurrentTenant.obj().toJson(writer, customScalarAdapters, value.getCurrentTenant)
        }
    }

    public object GetCurrentTenant : Adapter<GetCurrentTenantQuery.GetCurrentTenant> {
        /**
         * The order fixes the indices: tenantId is 0 and name is 1.
         */
        public val RESPONSE_NAMES: List<String> = listOf("tenantId", "name")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCurrentTenantQuery.GetCurrentTenant {
            var tenantId: String? = null
            var name: String? = null

            // Keys are matched by index, not by position, so {"name":"A","tenantId":"t1"} still
            // yields GetCurrentTenant("t1", "A").
            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> tenantId = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // Both fields are required, so a reply carrying only tenantId fails at name!!.
            return GetCurrentTenantQuery.GetCurrentTenant(
                tenantId!!,
                name!!
            )
        }

        /**
         * Writes tenantId before name, whatever order they were read in.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCurrentTenantQuery.GetCurrentTenant) {
            writer.name("tenantId")
            StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
            writer.name("name")
            StringAdapter.toJson(writer, customScalarAdapters, value.name)
        }
    }
}
