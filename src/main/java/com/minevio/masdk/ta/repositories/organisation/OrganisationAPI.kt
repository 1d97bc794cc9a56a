/*
 * Fetches the organisation from the TA backend with a single GET and hands the Gson-parsed
 * Organisation, or an SdkError, to OrganisationCallbacks. Transport failures map to HTTP_FAILURE
 * and unexpected responses to API_CALL_FAILURE, each logged under TAG before the callback runs.
 */
package com.minevio.masdk.ta.repositories.organisation

import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.api.TaAPI
import com.minevio.masdk.ta.callbacks.OrganisationCallbacks
import com.minevio.masdk.utils.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 *
 * # OrganisationAPI
 *
 * API for organisation related requests
 *
 * @see OrganisationRepository
 */

class OrganisationAPI(baseUrl: String, mobileId: String) {

    private val taAPI = TaAPI(baseUrl, mobileId = mobileId)

    fun getOrganisation(organisationCallbacks: OrganisationCallbacks) {
        LogUtil.d(TAG, "getData()")

        taAPI.get(
            "/organisation/",
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // An IOException without a message falls back to a fixed text, so the error
                    // still carries a description.
                    val error = SdkError(
                        SdkError.StatusCode.HTTP_FAILURE,
                        e.message ?: "Organisation call GET failed with unknown reason."
                    )
                    LogUtil.e(TAG, error.toString())
                    organisationCallbacks.onError(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only exactly 200 with a body counts as success, so a 204 or any other 2xx is
                    // reported as an error; each branch reads the body at most once.
                    if (response.code == 200 && response.body != null) {
                        organisationCallbacks.onOrganisation(
                            Gson().fromJson(
                                response.body?.string(), Organisation::class.java
                            )
                        )
                    } else {
                        val error = SdkError(
                            SdkError.StatusCode.API_CALL_FAILURE,
                            "Organisation call GET failed with code ${response.code} and body ${response.body?.string()}"
                        )
                        LogUtil.e(TAG, error.toString())
                        organisationCallbacks.onError(error)
                    }
                }
            })
    }

    companion object {
        private const val TAG = "[TKH].sdk.OrgAPI"
    }
}
