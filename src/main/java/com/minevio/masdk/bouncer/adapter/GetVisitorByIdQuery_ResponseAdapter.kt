/*
 * Converts between the JSON response of the visitor-by-id query and its Kotlin model classes, in
 * both directions. Data reads the top-level object and hands its one field to GetVisitorById,
 * which hands each element of its two lists to MobileDevice and VisitorGroupMembership; the latter
 * hands its nested object to VisitorGroup. Each fromJson collects fields in nullable locals until
 * the reader reports no further listed name, then builds the model, failing on absent required
 * fields. Each toJson writes the same fields in a fixed order and leaves the surrounding braces to
 * the obj() wrapper that calls it.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.GetVisitorByIdQuery
import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.bouncer.type.adapter.Role_ResponseAdapter

public object GetVisitorByIdQuery_ResponseAdapter {
  public object Data : Adapter<GetVisitorByIdQuery.Data> {
    /**
     * Positions in this list are the numbers selectName returns, so each when branch below is tied
     * to its index; reordering the list without renumbering the branches would put values into the
     * wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("getVisitorById")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery.Data {
      var _getVisitorById: GetVisitorByIdQuery.GetVisitorById? = null
      // Loops until selectName yields an index outside the list, which the else branch turns into
      // the end of the object; a repeated key simply overwrites the earlier value.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the nested adapter so the reader steps into and out of the nested JSON
          // object around its fields.
          0 -> _getVisitorById = GetVisitorById.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the response had no "getVisitorById" key, the local is still null and `!!` throws
      // NullPointerException instead of returning a partial model.
      return GetVisitorByIdQuery.Data(
        getVisitorById = _getVisitorById!!
      )
    }

    /**
     * Writes only the name/value pair; opening and closing the enclosing object is left to the
     * caller of this adapter.
     */
    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetVisitorByIdQuery.Data) {
      writer.name("getVisitorById")
      GetVisitorById.obj().toJson(writer, customScalarAdapters, value.getVisitorById)
    }
  }

  public object GetVisitorById : Adapter<GetVisitorByIdQuery.GetVisitorById> {
    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "expirationDate", "email",
        "mobileDevices", "visitorGroupMembership")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery.GetVisitorById {
      var _id: String? = null
      var _name: String? = null
      // expirationDate and email are read with NullableAnyAdapter, so they accept any JSON value,
      // including null, and are stored untyped as Any?.
      var _expirationDate: Any? = null
      var _email: Any? = null
      var _mobileDevices: List<GetVisitorByIdQuery.MobileDevice>? = null
      var _visitorGroupMembership: List<GetVisitorByIdQuery.VisitorGroupMembership>? = null
      while (true) {
        // For example, a key "email" makes selectName return 3, so branch 3 fills _email.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _expirationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _email = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // list() reads a JSON array and applies the MobileDevice object adapter to each element,
          // keeping their order.
          4 -> _mobileDevices =
              MobileDevice.obj().list().fromJson(reader, customScalarAdapters)
          5 -> _visitorGroupMembership =
              VisitorGroupMembership.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id, name and both lists are required: an absent key leaves its local null and `!!` throws,
      // while the two Any? fields may stay null.
      return GetVisitorByIdQuery.GetVisitorById(
        id = _id!!,
        name = _name!!,
        expirationDate = _expirationDate,
        email = _email,
        mobileDevices = _mobileDevices!!,
        visitorGroupMembership = _visitorGroupMembership!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetVisitorByIdQuery.GetVisitorById,
    ) {
      // Fields are written in the same order as RESPONSE_NAMES, each name immediately before its
      // value.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("expirationDate")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.expirationDate)

      writer.name("email")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.email)

      writer.name("mobileDevices")
      MobileDevice.obj().list().toJson(writer, customScalarAdapters, value.mobileDevices)

      writer.name("visitorGroupMembership")
      VisitorGroupMembership.obj().list().toJson(writer, customScalarAdapters, value.visitorGroupMembership)
    }
  }

  public object MobileDevice : Adapter<GetVisitorByIdQuery.MobileDevice> {
    public val RESPONSE_NAMES: List<String> = listOf("id", "isRegistered", "registrationDate",
        "registrationUrl", "role")

    /**
     * Same collect-then-build pattern; registrationDate and registrationUrl are the only fields
     * allowed to stay null, so a device without "isRegistered" or "role" throws at construction.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery.MobileDevice {
      var _id: String? = null
      var _isRegistered: Boolean? = null
      var _registrationDate: Any? = null
      var _registrationUrl: String? = null
      var _role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _isRegistered = BooleanAdapter.fromJson(reader, customScalarAdapters)
          2 -> _registrationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _registrationUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // Here role is kept as a plain String, unlike VisitorGroupMembership, where it is
          // converted to Role.
          4 -> _role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetVisitorByIdQuery.MobileDevice(
        id = _id!!,
        isRegistered = _isRegistered!!,
        registrationDate = _registrationDate,
        registrationUrl = _registrationUrl,
        role = _role!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetVisitorByIdQuery.MobileDevice,
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("isRegistered")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isRegistered)

      writer.name("registrationDate")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.registrationDate)

      // NullableStringAdapter writes a JSON null when registrationUrl is null rather than omitting
      // the field.
      writer.name("registrationUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters,
          value.registrationUrl)

      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  public object VisitorGroupMembership : Adapter<GetVisitorByIdQuery.VisitorGroupMembership> {
    public val RESPONSE_NAMES: List<String> = listOf("visitorGroup", "role")

    /**
     * Builds a membership from a nested visitor-group object and a role decoded by
     * Role_ResponseAdapter; both are required.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery.VisitorGroupMembership {
      var _visitorGroup: GetVisitorByIdQuery.VisitorGroup? = null
      var _role: Role? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Key "visitorGroup" maps to index 0; VisitorGroup.obj() consumes the whole nested
          // object before the loop reads the next key.
          0 -> _visitorGroup = VisitorGroup.obj().fromJson(reader, customScalarAdapters)
          1 -> _role = Role_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetVisitorByIdQuery.VisitorGroupMembership(
        visitorGroup = _visitorGroup!!,
        role = _role!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetVisitorByIdQuery.VisitorGroupMembership,
    ) {
      writer.name("visitorGroup")
      VisitorGroup.obj().toJson(writer, customScalarAdapters, value.visitorGroup)

      writer.name("role")
      // The role is written back through the same Role_ResponseAdapter used for reading.
      Role_ResponseAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  public object VisitorGroup : Adapter<GetVisitorByIdQuery.VisitorGroup> {
    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "tenantId")

    /**
     * All three fields are required strings; a group missing "tenantId", for example, reaches `!!`
     * with _tenantId null and throws.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetVisitorByIdQuery.VisitorGroup {
      var _id: String? = null
      var _name: String? = null
      var _tenantId: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _tenantId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetVisitorByIdQuery.VisitorGroup(
        id = _id!!,
        name = _name!!,
        tenantId = _tenantId!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetVisitorByIdQuery.VisitorGroup,
    ) {
      // Writes id, name and tenantId in list order; the obj() wrapper in
      // VisitorGroupMembership.toJson supplies the braces.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("tenantId")
      StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    }
  }
}
