/*
 * Names four failure outcomes: no token, refused BLE connection, no lock response, and an
 * incorrect session nonce.
 */
package com.minevio.masdk.domain

enum class MobileResponse{
    NO_TOKEN,
    BLE_CONNECTION_REFUSED,
    NO_RESPONSE_FROM_LOCK,
    SESSION_NONCE_NOT_CORRECT
}
