/*
 * Drives a request and reply exchange with an RCam device over BLE. Each command method wraps a
 * BleRequest in an RCamRequest, puts it in requests, and then hands the framed bytes to onSend. A
 * sent request moves to send and stays there until dataReceived parses a reply. dataReceived
 * checks the reply's frame, status and command against the oldest sent request, then removes that
 * request and calls the matching RCamCallbacks method. Token uploads are split into chunks that go
 * out one at a time, each one released by the reply to the chunk before it.
 */
package com.minevio.masdk.ble.rcam

import com.minevio.masdk.ble.callback.RCamCallbacks
import com.minevio.masdk.ble.rcam.BlePacket.BleCommand
import com.minevio.masdk.ta.enums.TxPower
import com.minevio.masdk.utils.HexToByteArray
import com.minevio.masdk.utils.LogUtil
import no.nordicsemi.android.ble.data.Data

abstract class RCamManager : RCamCallbacks {
    /**
     * Token transfer id written into every chunk of one sendToken call; it advances after each
     * call and wraps from 3 back to 0.
     */
    private var id: Int = 0
    /**
     * Largest token chunk in bytes; it is also sent as the size field of every chunk.
     */
    private val maxLength = 200
    /**
     * Requests built but not yet passed to onSend, oldest first.
     */
    private var requests: ArrayList<RCamRequest> = arrayListOf()
    /**
     * Requests already passed to onSend and awaiting a reply; dataReceived compares replies only
     * with the first entry.
     */
    private var send: ArrayList<RCamRequest> = arrayListOf()

    fun sendInit() {
        clearAndRequest(RCamRequest(BleRequestInit()))
    }

    fun sendConnect() {
        clearAndRequest(RCamRequest(BleRequestConnect()))
    }

    fun sendIdentityReader() {
        clearAndRequest(RCamRequest(BleRequestIdentifyReader()))
    }

    fun sendToken(token: ByteArray) {
        // packets is the last chunk index, not the chunk count, because the loop runs packets+1
        // times. For a 450-byte token packets is 2, which gives chunks 0..200, 200..400 and
        // 400..450; the last end is min(200, 50) + 400.
        val packets = token.size / maxLength
        for (i in 0..packets) {
            val request = BleRequestToken(
                id = id,
                count = packets,
                index = i,
                size = maxLength,
                token = token.copyOfRange(
                    i * maxLength,
                    maxLength.coerceAtMost(token.size - (i * maxLength)) + (i * maxLength)
                )
            )
            // Unlike the single-command methods, this path does not clear first, so the chunks are
            // appended to anything still queued.
            requests.add(RCamRequest(request))
        }
        // Only the first chunk goes out now; dataReceived sends each later chunk when the device
        // answers the one before it.
        sendRequest()

        id++
        if (id > 3) id = 0
    }

    fun exchangePublicKey(key: String) {
        val request = BleRequestExchangeKeys(HexToByteArray.format(key))
        clearAndRequest(RCamRequest(request))
    }

    fun setReaderId(basedId: String) {
        // toByteArray encodes the string as UTF-8.
        val request = BleRequestSetReaderId(basedId.toByteArray())
        clearAndRequest(RCamRequest(request))
    }

    fun setAssignFlag() {
        clearAndRequest(RCamRequest(BleRequestAssign()))
    }

    fun setTxPower(power: TxPower) {
        // power.value is parsed as hexadecimal text into one byte, so "1F" becomes 0x1F.
        val request = BleRequestSetTxPower(byteArrayOf(power.value.toInt(16).toByte()))
        clearAndRequest(RCamRequest(request))
    }

    fun exitConfigMode() {
        clearAndRequest(RCamRequest(BleRequestExitConfigMode()))
    }

    fun getTxPower() {
        clearAndRequest(RCamRequest(BleRequestGetTxPower()))
    }

    fun getOperationResult() {
        clearAndRequest(RCamRequest(BleRequestGetOperationResult()))
    }

    /**
     * Drops both pending and outstanding requests, so a later reply to a dropped request is
     * rejected with NOPACKAGESEND or INCORRECTSEQUENCE.
     */
    fun clear() {
        this.send.clear()
        this.requests.clear()
    }

    /**
     * Moves exactly one request from the pending queue to the outstanding list before sending it;
     * does nothing when the queue is empty.
     */
    private fun sendRequest() {
        if (requests.isNotEmpty()) {
            val request = requests.removeAt(0)
            send.add(request)
            onSend(request.toData())
        }
    }

    /**
     * Every single-command method goes through here, which abandons any unfinished exchange,
     * including a partial token upload.
     */
    private fun clearAndRequest(request: RCamRequest) {
        clear()
        requests.add(request)
        sendRequest()
    }

    /**
     * Checks run in a fixed order, and the first failure returns without touching send, so the
     * request stays outstanding and a later correct reply can still match it.
     */
    open fun dataReceived(
        data: Data,
    ): RCamResult {
        if (send.isEmpty()) {
            return RCamResult(
                statusCode = RCamResult.StatusCode.NOPACKAGESEND,
                message = data.toString()
            )
        }
        val response = RCamResponse(packet = data)
        // valid is false after bad framing, a BCC mismatch or an unknown command byte, and all
        // three are reported as INCORRECTCRC.
        if (!response.valid) {
            return RCamResult(
                statusCode = RCamResult.StatusCode.INCORRECTCRC,
                message = response.toString()
            )
        }
        // 0 and 251 are accepted, and RCamResponse labels them OK and REBOOTED; every other status
        // is rejected.
        if (response.stat != 0 && response.stat != 251) {
            return RCamResult(
                statusCode = RCamResult.StatusCode.INCORRECTSTATUS,
                message = "$data, $response"
            )
        }
        if (response.bleResponse == null) {
            return RCamResult(
                statusCode = RCamResult.StatusCode.NOBLERESPONSE,
                message = "$data, $response"
            )
        }
        // Replies must come back in the order the requests were sent, because only the oldest
        // outstanding request is checked.
        val sequence = send[0].bleRequest
        if (response.bleResponse!!.bleCommand != sequence.bleCommand) {
            LogUtil.w("[VENDOR].sdk", "INCORRECTSEQUENCE: ${response.bleResponse!!}")
            LogUtil.w("[VENDOR].sdk", "INCORRECTSEQUENCE: $sequence")
            return RCamResult(
                statusCode = RCamResult.StatusCode.INCORRECTSEQUENCE,
                message = response.bleResponse!!.toString()
            )
        }

        // The request is removed only after every check passes.
        send.removeAt(0)
        // The casts hold because RCamResponse builds the BleResponse subclass that matches the
        // command byte it found.
        when (response.bleResponse!!.bleCommand) {
            BleCommand.INIT -> {
                onInitResponseReceived(response.bleResponse as BleResponseInit)
            }

            BleCommand.CONNECT -> {
                onConnectResponseReceived(response.bleResponse as BleResponseConnect)
            }

            BleCommand.EXCHANGE -> {
                onKeyExchange(response.bleResponse as BleResponseExchangeKeys)
            }

            BleCommand.SETID -> {
                onIdSet(response.bleResponse as BleResponseSetId)
            }

            BleCommand.ASSIGN -> {
                onAssign(response.bleResponse as BleResponseAssign)
            }

            BleCommand.IDENTIFY_READER -> {
                onIdentifyReaderResponseReceived(response.bleResponse as BleResponseIdentifyReader)
            }

            BleCommand.GET_OPERATION_RESULT -> {
                onGetOperationResultReceived(response.bleResponse as BleResponseGetOperationResult)
            }

            BleCommand.GET_TX_POWER -> {
                onTxPowerGet(response.bleResponse as BleResponseGetTxPower)
            }

            BleCommand.SET_TX_POWER -> {
                onTxPowerSet(response.bleResponse as BleResponseSetTxPower)
            }

            BleCommand.EXIT_CONFIG_MODE -> {
                onExitConfigMode(response.bleResponse as BleResponseExitConfigMode)
            }

            BleCommand.TOKEN -> {
                // sendToken sets count to the last chunk index, so a reply below it releases the
                // next queued chunk and only the final reply reaches onTokenResponseReceived; with
                // three chunks, replies 0 and 1 send more and reply 2 completes.
                if ((response.bleResponse as BleResponseToken).index < (response.bleResponse as BleResponseToken).count) {
                    sendRequest()
                } else {
                    onTokenResponseReceived(response.bleResponse as BleResponseToken)
                }
            }

            else -> {}
        }

        // Commands without a case above still end here and report OK without any callback.
        return RCamResult(statusCode = RCamResult.StatusCode.OK)
    }
}
