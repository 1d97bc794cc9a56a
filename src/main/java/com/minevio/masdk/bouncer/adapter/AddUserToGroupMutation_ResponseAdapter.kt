/*
 * Converts the JSON response of AddUserToGroupMutation to and from Kotlin objects through three
 * nested adapters: Data reads the setVisitor object through SetVisitor, and SetVisitor reads its
 * mobileDevices array through MobileDevice. Each fromJson walks the keys of one JSON object and
 * stores each recognised value in a local variable. It stops when the key lookup gives an index
 * outside its branches, then builds the result. A required field that never appeared throws
 * NullPointerException through !!. Each toJson writes the fields back in the fixed order of its
 * RESPONSE_NAMES.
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
import com.minevio.masdk.bouncer.AddUserToGroupMutation

public object AddUserToGroupMutation_ResponseAdapter {
    public object Data : Adapter<AddUserToGroupMutation.Data> {
        /**
         * Positions in this list are the numbers matched in fromJson, so reordering or inserting a
         * name here shifts every branch below.
         */
        public val RESPONSE_NAMES: List<String> = listOf("setVisitor")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AddUserToGroupMutation.Data {
            var setVisitor: AddUserToGroupMutation.SetVisitor? = null

            // Keys may arrive in any order, and a key seen twice keeps its last value because each
            // branch simply reassigns the variable.
            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // obj() wraps SetVisitor so that the nested adapter reads the braces of the
                    // inner object itself.
                    0 -> setVisitor = SetVisitor.obj().fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // A response without setVisitor fails here with NullPointerException rather than
            // producing a Data with a missing field.
            return AddUserToGroupMutation.Data(
                setVisitor!!
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AddUserToGroupMutation.Data) {
            writer.name("setVisitor")
            SetVisitor.obj().toJson(writer, customScalarAdapters, value.setVisitor)
        }
    }

    public object SetVisitor : Adapter<AddUserToGroupMutation.SetVisitor> {
        public val RESPONSE_NAMES: List<String> = listOf("id", "name", "email", "mobileDevices", "expirationDate")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AddUserToGroupMutation.SetVisitor {
            var id: String? = null
            var name: String? = null
            // email and expirationDate are typed Any? and read with NullableAnyAdapter, so a JSON
            // null or an absent key leaves them null.
            var email: Any? = null
            var mobileDevices: List<AddUserToGroupMutation.MobileDevice>? = null
            var expirationDate: Any? = null

            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> email = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    // Chaining obj() then list() reads a JSON array in which each element is a
                    // MobileDevice object; an empty array gives an empty list, which still passes
                    // the !! check below.
                    3 -> mobileDevices = MobileDevice.obj().list().fromJson(reader, customScalarAdapters)
                    4 -> expirationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // id, name and mobileDevices are required and checked with !!, while email and
            // expirationDate pass through as null when they are missing.
            return AddUserToGroupMutation.SetVisitor(
                id!!,
                name!!,
                email,
                mobileDevices!!,
                expirationDate
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AddUserToGroupMutation.SetVisitor) {
            writer.name("id")
            StringAdapter.toJson(writer, customScalarAdapters, value.id)
            writer.name("name")
            StringAdapter.toJson(writer, customScalarAdapters, value.name)
            writer.name("email")
            NullableAnyAdapter.toJson(writer, customScalarAdapters, value.email)
            writer.name("mobileDevices")
            // The same obj().list() chain writes the devices back as an array of objects, one per
            // list element in list order.
            MobileDevice.obj().list().toJson(writer, customScalarAdapters, value.mobileDevices)
            writer.name("expirationDate")
            NullableAnyAdapter.toJson(writer, customScalarAdapters, value.expirationDate)
        }
    }

    public object MobileDevice : Adapter<AddUserToGroupMutation.MobileDevice> {
        public val RESPONSE_NAMES: List<String> = listOf("id", "isRegistered", "registrationDate", "registrationUrl", "role")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AddUserToGroupMutation.MobileDevice {
            var id: String? = null
            var isRegistered: Boolean? = null
            var registrationDate: Any? = null
            var registrationUrl: String? = null
            var role: String? = null

            loop@ while(true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> isRegistered = BooleanAdapter.fromJson(reader, customScalarAdapters)
                    2 -> registrationDate = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    // registrationUrl is the only String field of a device that may be null, so it
                    // uses NullableStringAdapter while id and role use StringAdapter.
                    3 -> registrationUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    4 -> role = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // Required fields are id, isRegistered and role; registrationDate and registrationUrl
            // may stay null. For example {"id":"d1","isRegistered":false,"role":"r"} yields
            // MobileDevice("d1", false, null, null, "r").
            return AddUserToGroupMutation.MobileDevice(
                id!!,
                isRegistered!!,
                registrationDate,
                registrationUrl,
                role!!
            )
        }

        /**
         * Every field is written, null ones included, so the output object always carries all five
         * keys.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AddUserToGroupMutation.MobileDevice) {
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
}
