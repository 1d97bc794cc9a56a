package com.minevio.masdk.ta.api

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.GetMobileCallbacks
import com.minevio.masdk.domain.Mobile
import com.minevio.masdk.ta.api.dataobjects.RegisterDataObject
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A class to register the public keys of a mobile device on TA
 */
class RegisterAPI(baseUrl: String, jwToken: String) {
    companion object {
        private const val TAG = "[TKH].sdk.RegisterAPI"
    }

    /**
     * No mobileId is passed, so TaAPI cannot generate a replacement token. A 401 is therefore
     * handed straight to onResponse with no retry.
     */
    private val taAPI = TaAPI(baseUrl, jwToken)

    /**
     * Register mobile public keys
     * @param publicKey - the public key of the mobile device
     * @param publicKeyXSalsa - the XSalsa20 public key of the mobile device
     * @param mobileId - the id of the mobile device to patch
     */
    fun register(
        publicKey: String,
        publicKeyXSalsa: String,
        mobileId: String,
        getMobileCallbacks: GetMobileCallbacks
    ) {
        val registerForm = RegisterDataObject(publicKey, publicKeyXSalsa)
        // Both public keys are sent as one JSON form in a PATCH to the device record named by
        // mobileId.
        taAPI.patch("/mobileDevices/$mobileId", registerForm.toJSON(), object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                val sdkError = SdkError(SdkError.StatusCode.HTTP_FAILURE,
                        e.message ?: "MobileDevices call PATCH failed with unknown reason.")
                LogUtil.e(TAG, sdkError.toString())
                getMobileCallbacks.onError(sdkError)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseString = response.body?.string()
                val mobile = responseString?.takeIf { response.code == 200 }?.let{ Gson().fromJson(it, Mobile::class.java)}
                // Success requires a 200 and a Mobile parsed from the body; no other body is
                // parsed. Any other status ends in onError with the code only.
                if (response.code == 200 && mobile != null) {
                    getMobileCallbacks.onSuccess(mobile)
                } else {
                    val sdkError = SdkError(SdkError.StatusCode.API_CALL_FAILURE,
                            "MobileDevices call PATCH failed with code ${response.code}")
                    LogUtil.e(TAG, sdkError.toString())
                    getMobileCallbacks.onError(sdkError)
                }
                // Closing frees the connection after the body string has been taken.
                response.close()
            }
        })
    }
}
