/*
 * Gives implementers Gson serialization to compact or pretty-printed JSON, and parses a JSON
 * string back into a chosen JSONConvertable type.
 */
package com.minevio.masdk.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

interface JSONConvertable {
    fun toJSON(): String =
        Gson().toJson(this)

    fun toPrettyJSON() : String =
        GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)
}

inline fun <reified T: JSONConvertable> String.toObject(): T = Gson().fromJson(this, T::class.java)
