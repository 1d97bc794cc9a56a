@file:JvmName("JSONConvertableKt")

package com.minevio.masdk.utils

import com.google.gson.Gson

/**
 * inline is required so that reified T can supply the class token at runtime.
 */
inline fun <reified T: JSONConvertable> String.toObject(): T = Gson().fromJson(this, T::class.java)
