/*
 * Enumerates three kinds of reader selection: to assign, to unassign or to configure.
 */
package com.minevio.masdk.ta.enums

/** Internal . @suppress . */
enum class AssignType {
    READERS_TO_ASSIGN,
    READERS_TO_UNASSIGN,
    READERS_TO_CONFIGURE
}
