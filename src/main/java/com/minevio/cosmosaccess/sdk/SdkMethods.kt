/*
 * Lists named SDK operations as enum constants, each holding a fixed methodName string, so a text
 * name maps to exactly one constant. Scan, registration and organisation calls come first.
 */
package com.minevio.cosmosaccess.sdk

enum class SdkMethods(val methodName: String){
    REGISTER_DEVICE("registerMobile"),
    SCAN_START("startScan"),
    SCAN_STOP("stopScan"),
    SCAN_IS_ACTIVE("isScanActive"),
    SYNCHRONIZE("synchronize"),
    SET_THRESHOLD("setThreshold"),
    REMOVE_ORG("removeOrganisation"),
    IDENTIFY_READER("identifyReader"),
    PRESENT_CARD_TO_READER("presentCardToReader"),
    CHANGE_SCAN_TYPE("changeScanType"),
    GET_ORGANIZATIONS("getOrganizations"),

    /**
     * From here on the names cover beacon scanning, background mode, debug logs, deleted
     * organisations, tokens and log sending.
     */
    BEACON_SCAN_START("startBeaconScan"),
    BEACON_SCAN_STOP("stopBeaconScan"),
    BACKGROUND_STOP("stopBackground"),
    IS_BEACON_SCAN_ACTIVE("isBeaconScanActive"),
    ENABLE_BACKGROUND("enableBackground"),
    DISABLE_BACKGROUND("disableBackground"),
    GET_DEBUG_FILE_PATH("getDebugFilePath"),
    ENABLE_DEBUG_LOGS("enableDebugLogs"),
    DISABLE_DEBUG_LOGS("disableDebugLogs"),
    GET_DELETED_ORGANIZATIONS("getDeletedOrganizations"),
    FIREBASE_APP_CHECK_TOKEN("firebaseAppCheckToken"),
    SEND_GRAFANA_LOGS("sendGrafanaLogs")
}
