/*
 * Converts the JSON response of GetMobileTenantsQuery into Kotlin types and back. Data reads the
 * getCurrentMobileUser object through GetCurrentMobileUser, which reads mobileId and a tenants
 * array through Tenant, so both directions go Data → GetCurrentMobileUser → Tenant. Each fromJson
 * gathers fields into nullable locals and builds the result only after its field loop ends.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.minevio.masdk.bouncer.GetMobileTenantsQuery

@Suppress("RemoveRedundantQualifierName", "UnusedImport")
public object GetMobileTenantsQuery_ResponseAdapter {
  public object Data : Adapter<GetMobileTenantsQuery.Data> {
    /**
     * The position of each name here is the index selectName returns, and the when arms below
     * depend on it, so reordering this list without renumbering the arms swaps fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "getCurrentMobileUser"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetMobileTenantsQuery.Data {
      var getCurrentMobileUser: GetMobileTenantsQuery.GetCurrentMobileUser? = null

      // The loop runs until selectName returns an index with no arm. If a field appears twice, its
      // later value overwrites the earlier one.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() opens and closes the nested JSON object around GetCurrentMobileUser.fromJson,
          // which itself reads only the fields.
          0 -> getCurrentMobileUser =
              GetCurrentMobileUser.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! turns a missing getCurrentMobileUser into a NullPointerException instead of a
      // partly built Data.
      return GetMobileTenantsQuery.Data(
          getCurrentMobileUser = getCurrentMobileUser!!
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetMobileTenantsQuery.Data,
    ) {
      // Only the field name and value are written here. The enclosing braces come from the caller,
      // as obj() supplies them for nested objects.
      writer.name("getCurrentMobileUser")
      GetCurrentMobileUser.obj().toJson(writer, customScalarAdapters, value.getCurrentMobileUser)
    }
  }

  public object GetCurrentMobileUser : Adapter<GetMobileTenantsQuery.GetCurrentMobileUser> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "mobileId",
      "tenants"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetMobileTenantsQuery.GetCurrentMobileUser {
      var mobileId: String? = null
      var tenants: List<GetMobileTenantsQuery.Tenant>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> mobileId = StringAdapter.fromJson(reader, customScalarAdapters)
          // list() applies the Tenant object adapter to each array element, so an empty array
          // gives an empty list, which passes the !! below.
          1 -> tenants = Tenant.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A response that has mobileId but no tenants key fails here on tenants!!.
      return GetMobileTenantsQuery.GetCurrentMobileUser(
          mobileId = mobileId!!,
          tenants = tenants!!
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetMobileTenantsQuery.GetCurrentMobileUser,
    ) {
      writer.name("mobileId")
      StringAdapter.toJson(writer, customScalarAdapters, value.mobileId)

      writer.name("tenants")
      Tenant.obj().list().toJson(writer, customScalarAdapters, value.tenants)
    }
  }

  public object Tenant : Adapter<GetMobileTenantsQuery.Tenant> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "tenantId",
      "role"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetMobileTenantsQuery.Tenant {
      var tenantId: String? = null
      var role: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> tenantId = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetMobileTenantsQuery.Tenant(
          tenantId = tenantId!!,
          role = role!!
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetMobileTenantsQuery.Tenant,
    ) {
      writer.name("tenantId")
      StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)

      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }
}
