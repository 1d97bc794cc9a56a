/*
 * Sends EXCHANGE with the organisationPK bytes appended after the two code bytes.
 */
package com.minevio.masdk.ble.rcam

class BleRequestExchangeKeys(organisationPK: ByteArray) :
    BleCommandRequest(BleCommand.EXCHANGE, organisationPK)
