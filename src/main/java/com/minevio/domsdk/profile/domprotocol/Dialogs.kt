/*
 * Enumerates dialog kinds as plain constants without fields or methods. NONE sits alongside the
 * command, setting, firmware, calamity card and event entries.
 */
package com.minevio.domsdk.profile.domprotocol

enum class Dialogs {
    NONE,
    OPEN,
    REQUEST_ALIVE,
    MASTER_ENTRY,
    ACCESS_ENTRY,
    BLE_ADV_INTERVAL,
    BLE_TX_POWER,
    BLE_ADV_TYPE,
    OSS_ENABLE,
    DATE_SET,
    DATE_GET,
    WEEK_SCHEDULE_RESET,
    LOCK_DIVORCE,
    FIRMWARE_BOOTLOADER,
    FIRMWARE_DATA,
    FIRMWARE_START,
    BATTERY_STATUS,
    BLE_INTERVAL_STATUS,
    BLE_TX_STATUS,
    CALAMITY_CARD_ADD,
    CALAMITY_CARD_READ,
    CALAMITY_CARD_CLEAR,
    SOFT_RESET,
    OSS_ACCESS_TOKEN,
    HISEC_SN_READER,

    VAS_PROTOCOL_SET,
    VAS_PROTOCOL_STATUS,

    INTERNAL_EVENT_COUNT,
    INTERNAL_EVENT_DATA
}
