/*
 * Sends one token chunk as a BLEDATA frame under TOKEN, passing id, count, index and size through
 * unchanged.
 */
package com.minevio.masdk.ble.rcam

class BleRequestToken(id: Int, count: Int, index: Int, size: Int, token: ByteArray) :
    BleDataRequest(BleCommand.TOKEN, id, count, index, size, token)
