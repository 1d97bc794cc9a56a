package com.minevio.masdk.ble.rcam

/**
 * Shared base type of request and response frames.
 */
open class RCamPacket
