/*
 * Converts the JSON response of GetTenantsQuery to and from Kotlin types. Data reads the top-level
 * getTenants array by running GetTenant over every element. GetTenant collects four string fields
 * by their index in RESPONSE_NAMES before it constructs the item. Writing mirrors this, emitting
 * each field name followed by its value in a fixed order.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.GetTenantsQuery

@Suppress("RemoveRedundantQualifierName", "UnusedImport")
public object GetTenantsQuery_ResponseAdapter {
  public object Data : Adapter<GetTenantsQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "getTenants"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetTenantsQuery.Data {
      var getTenants: List<GetTenantsQuery.GetTenant>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // An empty getTenants array gives Data an empty list rather than a failure.
          0 -> getTenants = GetTenant.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetTenantsQuery.Data(
          getTenants = getTenants!!
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetTenantsQuery.Data,
    ) {
      writer.name("getTenants")
      GetTenant.obj().list().toJson(writer, customScalarAdapters, value.getTenants)
    }
  }

  public object GetTenant : Adapter<GetTenantsQuery.GetTenant> {
    /**
     * The when arms 0 to 3 in fromJson follow this order: calamityId, name, orgId, tenantId.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "calamityId",
      "name",
      "orgId",
      "tenantId"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetTenantsQuery.GetTenant {
      var calamityId: String? = null
      var name: String? = null
      var orgId: String? = null
      var tenantId: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> calamityId = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> orgId = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> tenantId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Any of the four fields missing from an element throws at its !!, so one incomplete tenant
      // makes the whole response fail to parse.
      return GetTenantsQuery.GetTenant(
          calamityId = calamityId!!,
          name = name!!,
          orgId = orgId!!,
          tenantId = tenantId!!
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetTenantsQuery.GetTenant,
    ) {
      // The output order is fixed here and does not depend on the order in which the fields were
      // read.
      writer.name("calamityId")
      StringAdapter.toJson(writer, customScalarAdapters, value.calamityId)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("orgId")
      StringAdapter.toJson(writer, customScalarAdapters, value.orgId)

      writer.name("tenantId")
      StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    }
  }
}
