/*
 * Enumerates five command kinds as plain constants with no attached data.
 */
package com.minevio.masdk.ta.enums

/** Internal . @suppress . */
enum class CommandType {
    ACCESS,
    UNASSIGN,
    CONFIG,
    NOACCESS,
    TOGGLE
}
