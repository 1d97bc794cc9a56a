package com.minevio.masdk

object Constants {
    const val API_LIMIT = 250

    const val TAG = "[TKH].sdk"

    // 0x4801 UUID Service
    const val TKH_UUID_SERVICE = "544b4801-0000-4095-ac32-107f1b1daa71"

    // 0x4802 UUID RX Char
    const val TKH_UUID_UART_RX_CHAR = "544b4802-0000-4095-ac32-107f1b1daa71"

    // 0x4803 UUID TX Char
    const val TKH_UUID_UART_TX_CHAR = "544b4803-0000-4095-ac32-107f1b1daa71"

    const val TKH_BEACON_UUID_SERVICE = "fb349b5f-8000-0080-0010-0000e7fc0000"

    const val TKH_16BEACON_UUID_SERVICE = "0000fce7-0000-1000-8000-00805F9B34FB"

    // 0x4802 UUID RX Char
    const val TKH_BEACON_UART_RX_CHAR = "00004802-0000-1000-8000-00805F9B34FB"

    // 0x4803 UUID TX Char
    const val TKH_BEACON_UART_TX_CHAR = "00004803-0000-1000-8000-00805F9B34FB"

    const val DEFAULT_MAX_SYNC_TIME = 1 * 24 * 60 * 60 * 1000L
    const val READER_TIMEOUT_MILLIS = 1000L * 10
}
