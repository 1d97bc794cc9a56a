/*
 * Converts the JSON response of the visitor-groups query into GetVisitorGroupsQuery model objects
 * and writes those objects back to JSON. Reading follows a fixed nesting: Data holds a list of
 * tenant groups, each group holds a list of members, and each member holds lists of mobile devices
 * and visitor-group memberships. Each membership points to a single visitor group and a role.
 * Every nested adapter reads its fields by key, in any order, into local nullable variables, then
 * builds the model and forces the required fields with !!. Writing emits the same keys in a fixed
 * order, so the output has the shape that fromJson reads.
 */
package com.minevio.masdk.bouncer.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.minevio.masdk.bouncer.GetVisitorGroupsQuery
import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.bouncer.type.adapter.Role_ResponseAdapter

/**
 * Holds one stateless adapter per object level, and each adapter's RESPONSE_NAMES list fixes which
 * key maps to which when branch index.
 */
public object GetVisitorGroupsQuery_ResponseAdapter {
  public object Data : Adapter<GetVisitorGroupsQuery.Data> {
    /**
     * The position of a key in this list is the index selectName returns, so the list must line up
     * with the when branches below; the top level recognises only one key.
     */
    public val RESPONSE_NAMES: List<String> = listOf("getVisitorGroupsForTenant")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.Data {
      var _getVisitorGroupsForTenant: List<GetVisitorGroupsQuery.GetVisitorGroupsForTenant>? = null
      // Loops until selectName yields an index that no branch handles; if a key appears twice, the
      // later value overwrites the earlier one.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the group adapter so each element is read as a JSON object, and list()
          // reads the array of those elements.
          0 -> _getVisitorGroupsForTenant = GetVisitorGroupsForTenant.obj().list().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // If the response lacks getVisitorGroupsForTenant, the variable stays null and !! throws
      // NullPointerException instead of returning partial data.
      return GetVisitorGroupsQuery.Data(
        getVisitorGroupsForTenant = _getVisitorGroupsForTenant!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetVisitorGroupsQuery.Data
    ) {
      // This method calls neither beginObject nor endObject, so its caller must already have an
      // open JSON object when it is called.
      writer.name("getVisitorGroupsForTenant")
      GetVisitorGroupsForTenant.obj().list().toJson(writer, customScalarAdapters,
          value.getVisitorGroupsForTenant)
    }
  }

  public object GetVisitorGroupsForTenant : Adapter<GetVisitorGroupsQuery.GetVisitorGroupsForTenant> {
    /**
     * Six keys map to indices 0 through 5; for example, the key externalRef yields 3 and is read
     * as a non-null string.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "tenantId", "externalRef",
        "maxNumberOfMembers", "members")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.GetVisitorGroupsForTenant {
      var _id: String? = null
      var _name: String? = null
      var _tenantId: String? = null
      var _externalRef: String? = null
      // Only maxNumberOfMembers may stay null; the other five fields are forced with !! when the
      // model is built.
      var _maxNumberOfMembers: Int? = null
      var _members: List<GetVisitorGroupsQuery.Member>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _tenantId = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _externalRef = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableIntAdapter accepts a JSON null here, unlike the StringAdapter branches, which
          // expect a value.
          4 -> _maxNumberOfMembers = NullableIntAdapter.fromJson(reader,
              customScalarAdapters)
          5 -> _members = Member.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A group missing id, name, tenantId, externalRef or members fails with
      // NullPointerException, while a missing maxNumberOfMembers just leaves the field null.
      return GetVisitorGroupsQuery.GetVisitorGroupsForTenant(
        id = _id!!,
        name = _name!!,
        tenantId = _tenantId!!,
        externalRef = _externalRef!!,
        maxNumberOfMembers = _maxNumberOfMembers,
        members = _members!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetVisitorGroupsQuery.GetVisitorGroupsForTenant
    ) {
      // Keys are written in RESPONSE_NAMES order, although fromJson does not depend on that order.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("tenantId")
      StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
      writer.name("externalRef")
      StringAdapter.toJson(writer, customScalarAdapters, value.externalRef)
      writer.name("maxNumberOfMembers")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.maxNumberOfMembers)
      writer.name("members")
      Member.obj().list().toJson(writer, customScalarAdapters, value.members)
    }
  }

  public object Member : Adapter<GetVisitorGroupsQuery.Member> {
    /**
     * expirationDate and email are read through NullableAnyAdapter, so their values are kept as
     * Any? with no conversion to a date or string type.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "expirationDate", "email",
        "mobileDevices", "visitorGroupMembership")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.Member {
      var _id: String? = null
      var _name: String? = null
      var _expirationDate: Any? = null
      var _email: Any? = null
      var _mobileDevices: List<GetVisitorGroupsQuery.MobileDevice>? = null
      var _visitorGroupMembership: List<GetVisitorGroupsQuery.VisitorGroupMembership>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // A missing or null expirationDate leaves the field null without raising an error.
          2 -> _expirationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _email = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // Each member's device list is read with the same obj().list() wrapping as the group
          // list.
          4 -> _mobileDevices = MobileDevice.obj().list().fromJson(reader, customScalarAdapters)
          5 -> _visitorGroupMembership = VisitorGroupMembership.obj().list().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // id, name, mobileDevices and visitorGroupMembership are required; an empty JSON array still
      // satisfies the !! because only a missing key leaves the variable null.
      return GetVisitorGroupsQuery.Member(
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
      `value`: GetVisitorGroupsQuery.Member
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("expirationDate")
      // The key is always written, even when expirationDate is null, because writer.name runs
      // unconditionally.
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.expirationDate)
      writer.name("email")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.email)
      writer.name("mobileDevices")
      MobileDevice.obj().list().toJson(writer, customScalarAdapters, value.mobileDevices)
      writer.name("visitorGroupMembership")
      VisitorGroupMembership.obj().list().toJson(writer, customScalarAdapters, value.visitorGroupMembership)
    }
  }

  public object MobileDevice : Adapter<GetVisitorGroupsQuery.MobileDevice> {
    /**
     * Five keys; for instance, role yields 4 and registrationUrl yields 3, and registrationUrl is
     * read with NullableStringAdapter so that a JSON null is accepted.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "isRegistered", "registrationDate",
        "registrationUrl", "role")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.MobileDevice {
      var _id: String? = null
      var _isRegistered: Boolean? = null
      var _registrationDate: Any? = null
      var _registrationUrl: String? = null
      var _role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          // isRegistered is required; BooleanAdapter reads a JSON boolean, and a missing key makes
          // the !! below throw.
          1 -> _isRegistered = BooleanAdapter.fromJson(reader, customScalarAdapters)
          2 -> _registrationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _registrationUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // registrationDate and registrationUrl may be null, but id, isRegistered and role must be
      // present.
      return GetVisitorGroupsQuery.MobileDevice(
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
      `value`: GetVisitorGroupsQuery.MobileDevice
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("isRegistered")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isRegistered)
      writer.name("registrationDate")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.registrationDate)
      writer.name("registrationUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.registrationUrl)
      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  public object VisitorGroupMembership : Adapter<GetVisitorGroupsQuery.VisitorGroupMembership> {
    /**
     * Two keys: visitorGroup at index 0 is a nested object, and role at index 1 is read by
     * Role_ResponseAdapter.
     */
    public val RESPONSE_NAMES: List<String> = listOf("visitorGroup", "role")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.VisitorGroupMembership {
      var _visitorGroup: GetVisitorGroupsQuery.VisitorGroup? = null
      var _role: Role? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Only obj() is applied here, not list(), because each membership holds a single visitor
          // group.
          0 -> _visitorGroup = VisitorGroup.obj().fromJson(reader, customScalarAdapters)
          1 -> _role = Role_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both fields are required, so a membership without a visitorGroup or a role throws
      // NullPointerException.
      return GetVisitorGroupsQuery.VisitorGroupMembership(
        visitorGroup = _visitorGroup!!,
        role = _role!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetVisitorGroupsQuery.VisitorGroupMembership
    ) {
      writer.name("visitorGroup")
      // Writes the nested group through the same obj() wrapper that is used for reading.
      VisitorGroup.obj().toJson(writer, customScalarAdapters, value.visitorGroup)
      writer.name("role")
      Role_ResponseAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  public object VisitorGroup : Adapter<GetVisitorGroupsQuery.VisitorGroup> {
    /**
     * This smaller group shape has no externalRef, maxNumberOfMembers or members, so reading a
     * membership never descends back into member lists.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "tenantId")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetVisitorGroupsQuery.VisitorGroup {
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
      // All three fields are required strings, and any one that is missing throws
      // NullPointerException.
      return GetVisitorGroupsQuery.VisitorGroup(
        id = _id!!,
        name = _name!!,
        tenantId = _tenantId!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetVisitorGroupsQuery.VisitorGroup
    ) {
      // Writes the three keys in RESPONSE_NAMES order, so reading the output back through fromJson
      // yields the same three values.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("tenantId")
      StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    }
  }
}
