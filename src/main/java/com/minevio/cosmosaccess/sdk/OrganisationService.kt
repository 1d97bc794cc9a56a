/*
 * Serves two Flutter calls that work on the mobile access manager's organisation list: one returns
 * the list as JSON and the other removes matching organisations. Both start with getOrganisations
 * and reply from its callbacks on the UI thread. An SdkError becomes a Flutter error whose code is
 * the numeric status, whose message is the SDK message and whose details are the status name.
 * Listing can narrow the result to trashed or unauthorized organisations before wrapping it in
 * OrganizationDTO. Removal starts a removeOrganisation call for each match.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.callbacks.RemoveOrganisationCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.LogUtil

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.lang.reflect.Type
import java.util.Date

class OrganisationService(
    val mobileAccessManager: MobileAccessManager
) : FlutterActivity() {

    fun getOrganizations(
        call: MethodCall,
        result: MethodChannel.Result,
        forceTrashCheck: Boolean = false
    ) {
        // isOffline defaults to false and sets the fetch's second argument together with
        // forceTrashCheck; for example, isOffline=false with forceTrashCheck=true passes true, and
        // any other combination passes false.
        val isOffline = call.argument<Boolean?>("isOffline") ?: false

        mobileAccessManager.getOrganisations(
            object : GetOrganisationsCallbacks {
                // Makes sure the Flutter result is answered only once
                var replied = false
                override fun onSuccess(organisations: List<Organisation>) {
                    if(!replied) {

                        var list = organisations

                        // Without forceTrashCheck, every organisation is returned unfiltered.
                        if(forceTrashCheck) {

                            // Keeps organisations marked mobile-trashed, or whose error message
                            // contains the quoted 401 Unauthorized fragment, compared ignoring
                            // case; a null errorMessage makes the second test false.
                            list = organisations.filter {
                                    el ->
                                el.isMobileTrashed || (el.errorMessage?.contains ("\"status\":401,\"message\":\"Not Found\",\"error\":\"Unauthorized\"", true)) == true

                            }.toMutableList()
                        }

                        val gsonBuilder = GsonBuilder()
                        // Dates are serialized as epoch milliseconds
                        gsonBuilder.registerTypeAdapter(
                            Date::class.java,
                            JsonSerializer<Date> { src: Date?, typeOfSrc: Type?, context: JsonSerializationContext? ->
                                if (src == null) null
                                else JsonPrimitive(src.time)
                            }
                        )
                        val gson = gsonBuilder.create()

                        // Logs the name, base URL, mobile id and register time of each
                        // organisation being returned.
                        list.forEach { LogUtil.d("TKH", "GetOrganisations ${it.name} ${it.baseUrl} ${it.mobileId} ${it.registerTime}") }

                        runOnUiThread {
                            // Gson takes the field name, so the list sits under an organizations
                            // key, with dates as epoch milliseconds.
                            result.success(gson.toJson(OrganizationDTO(list)))
                        }
                    }
                    // Set even when the guard skipped the body, so an onError that arrives after
                    // onSuccess is dropped.
                    replied = true
                }

                // Skipped if any earlier callback has already marked the call as replied.
                override fun onError(sdkError: SdkError) {
                    if(!replied) {
                        runOnUiThread {
                            result.error(
                                sdkError.statusCode.value.toString(),
                                sdkError.message,
                                sdkError.statusCode.name
                            )
                        }
                    }
                    replied = true
                }
            }, !isOffline && forceTrashCheck
        )
    }



    /**
     * call and result may be null; a null call leaves baseUrl and mobileId null, so only
     * organisations with both values null match unless removeAll is true.
     */
    fun removeOrganisation(call: MethodCall?, result: MethodChannel.Result?, removeAll: Boolean = false) {

        val baseUrl : String?= call?.argument<String>("baseUrl")
        val mobileId : String? = call?.argument<String>("mobileId")

        // Fetches with the single-argument getOrganisations and then matches against that list.
        mobileAccessManager.getOrganisations(
            object : GetOrganisationsCallbacks {
                override fun onSuccess(organisations: List<Organisation>) {
                    organisations.forEach {
                        LogUtil.d("TKH", "RemoveOrganisation ${it.mobileId} ${it.name} ${it.baseUrl}  ${it.registerTime}")
                        // A match needs both baseUrl and mobileId to equal the arguments;
                        // removeAll makes every organisation match.
                        if ((it.baseUrl == baseUrl && it.mobileId == mobileId) || removeAll) {
                            mobileAccessManager.removeOrganisation(
                                it,
                                object : RemoveOrganisationCallbacks {
                                    // A successful removal answers true, and a failed one answers
                                    // with the SDK error.
                                    override fun onSuccess() {
                                        runOnUiThread {
                                            result?.success(true)
                                        }
                                    }

                                    override fun onError(sdkError: SdkError) {
                                        runOnUiThread {
                                            result?.error(
                                                sdkError.statusCode.value.toString(),
                                                sdkError.message,
                                                sdkError.statusCode.name
                                            )
                                        }
                                    }
                                })
                        }
                    }
                    // Nothing matched: nothing was removed, which the caller hears as false.
                    if (organisations.none { (it.baseUrl == baseUrl && it.mobileId == mobileId) || removeAll }) {
                        runOnUiThread { result?.success(false) }
                    }
                }
                // A failed fetch removes nothing and reports the SDK error.
                override fun onError(sdkError: SdkError) {
                    runOnUiThread {
                        result?.error(
                            sdkError.statusCode.value.toString(),
                            sdkError.message,
                            sdkError.statusCode.name
                        )
                    }
                }
            }
        )
    }
}
