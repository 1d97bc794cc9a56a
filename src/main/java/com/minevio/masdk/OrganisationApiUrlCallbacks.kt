/*
 * Turns the organisations list into an apiUrl and mobileId pair for one organisation. It picks the
 * organisation whose compoundKey matches, reads the URL from its metadata through
 * manager.getApiUrl, and reports either the pair or an INVALID_ORGANISATION error.
 */
package com.minevio.masdk

import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.utils.LogUtil

internal class OrganisationApiUrlCallbacks(
    private val compoundKey: String,
    private val manager: MobileAccessManager,
    private val callback: APICallbacks<Pair<String, String>>
) : GetOrganisationsCallbacks {
    override fun onSuccess(organisations: List<Organisation>) {
        // find returns the first match, so duplicates are ignored, and an empty list falls into
        // the not-found error.
        val organisation = organisations.find { it.compoundKey == compoundKey }
        if (organisation == null) {
            LogUtil.e("[ACME].sdk.MAM", "Organisation of $compoundKey not found")
            callback.onError(
                SdkError(
                    SdkError.StatusCode.INVALID_ORGANISATION,
                    "Organisation not found"
                )
            )
            // Returning here keeps the callback from receiving a second result.
            return
        }
        val apiUrl: String? = manager.getApiUrl(organisation.metadata)
        if (apiUrl != null) {
            // The second element is the organisation's mobileId, not the compoundKey used to find
            // it.
            callback.onDataReceived(Pair(apiUrl, organisation.mobileId))
        } else {
            LogUtil.e("[ACME].sdk.MAM", "ApiUrl of $compoundKey empty")
            callback.onError(
                SdkError(
                    SdkError.StatusCode.INVALID_ORGANISATION,
                    "Invalid Metadata"
                )
            )
        }
    }

    override fun onError(sdkError: SdkError) {
        // Errors from the organisations lookup are passed on unchanged.
        callback.onError(sdkError)
    }
}
