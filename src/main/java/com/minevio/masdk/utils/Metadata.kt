/*
 * Holds an optional string map named xenia, which toString prints.
 */
package com.minevio.masdk.utils

internal class Metadata {
    var xenia: Map<String, String>? = null

    override fun toString(): String = "Metadata(xenia=$xenia)"
}
