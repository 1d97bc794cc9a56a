/*
 * Gives each SDK event kind a string code. -1 and 0 mean not sent and not specified, and the rest
 * are grouped by hundreds: 1xx sync, 2xx open, 3xx keys and 4xx registration, with steps numbered
 * inside each group.
 */
package com.minevio.masdk.utils

enum class EventID (val value: String) {
    NOT_SEND("-1"),
    NOT_SPECIFIED("0"),

    // Sync event IDs
    SYNC_START("100"),
    SYNC_SUCCESS("101"),
    SYNC_FAILED("102"),
    SYNC_TIME("103"),

    // Open event IDs
    OPEN_START("200"),
    OPEN_SUCCESS("201"),
    OPEN_ERROR("202"),
    OPEN_TIME("203"),
    OSS_RESPONSE("204"),

    // Keys event IDs
    KEY_GENERATED("300"),
    KEY_GEN_ERROR("301"),
    NO_KEYS_CLEAN_DB("302"),
    NO_KEYS_CLEAN_DB_ERROR("303"),
    XSALSA_KEY_GENERATED("304"),
    XSALSA_KEY_GEN_ERROR("305"),
    XSALSA_KEY_EXISTS("306"),
    KEY_EXISTS("307"),

    // Registration event IDs
    REGISTRATION_START("400"),
    REGISTRATION_SUCCESS("401"),
    REGISTRATION_FAILED("402")
}
