/*
 * Holds one reader's id, address, RSSI, name and assigned flag.
 */
package com.minevio.masdk.ble.scan

data class PhysicalReader (
    val id: String,
    val address: String,
    val rssi: Int,
    val name: String,
    val assigned: Boolean
)
