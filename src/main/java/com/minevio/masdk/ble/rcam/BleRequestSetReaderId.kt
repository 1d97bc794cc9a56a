/*
 * Sends SETID with the readerId bytes appended after the two code bytes.
 */
package com.minevio.masdk.ble.rcam

class BleRequestSetReaderId(readerId: ByteArray) :
    BleCommandRequest(BleCommand.SETID, readerId)
