/*
 * Lists reader operations, passed to onFailure to name the step.
 */
package com.minevio.masdk.ble

internal enum class ReaderFunction {
    NONE, EXCHANGE_PK, ASSIGN, IDENTIFY_READER, SEND_TOKEN, INIT, UNASSIGN, SET_TX_POWER_ASSIGN_STEP, SET_TX_POWER, GET_TX_POWER, EXIT_CONFIGURATION_MODE
}
