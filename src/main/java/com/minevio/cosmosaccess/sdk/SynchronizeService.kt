/*
 * Handles Flutter method-channel calls that synchronize the mobile access SDK and then return its
 * organisations as JSON. synchronize decides from the force argument and
 * MainActivity.isSynchronized whether a sync is needed. Sync success, sync error and skip all end
 * in getOrganisations, so the Dart side receives the organisation list rather than the sync
 * status. Each reply to MethodChannel.Result is posted to the main thread with runOnUiThread.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.minevio.masdk.MobileAccessManager
import com.minevio.masdk.SdkError
import com.minevio.masdk.callbacks.GetOrganisationsCallbacks
import com.minevio.masdk.callbacks.SynchronizeCallbacks
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.utils.EventID
import com.minevio.masdk.utils.LogUtil
import com.minevio.cosmosaccess.MainActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Date

class SynchronizeService(
    private val mobileAccessManager: MobileAccessManager
) : FlutterActivity() {

    fun synchronize(call: MethodCall, result: MethodChannel.Result) {
        try {
            // A missing force argument yields null, which counts as false, so the sync then
            // depends only on isSynchronized.
            val force = call.argument<Boolean>("force")

            if (force == true || !MainActivity.isSynchronized()) {
                LogUtil.i("TKH", "Synchronizing... force: $force", eventId = EventID.NOT_SPECIFIED)

                mobileAccessManager.synchronize(object : SynchronizeCallbacks {
                    override fun onError(sdkError: SdkError) {
                        // A failed sync still replies with the organisations. The sync error is
                        // only logged, so the caller sees an error only if getOrganisations itself
                        // fails.
                        getOrganisations(result)

                        LogUtil.e(
                            "TKH",
                            "Synchronization error: ${sdkError.statusCode.value} ${sdkError.message} ${sdkError.statusCode.name}",
                            eventId = EventID.NOT_SPECIFIED
                        )

                        runOnUiThread {
                            mobileAccessManager.sendGrafanaLogs()
                        }
                    }

                    override fun onSuccess() {
                        // The sync time is saved only on success, before the organisations are
                        // fetched.
                        MainActivity.saveSyncTime()
                        getOrganisations(result)

                        runOnUiThread {
                            mobileAccessManager.sendGrafanaLogs()
                        }
                    }
                })
            } else {
                LogUtil.i("TKH", "Synchronization skipped")
                getOrganisations(result)
            }


        } catch (e: Exception) {
            runOnUiThread {
                result.error("5", "Problem with execute method synchronize.", e.message)
            }
        }
    }

    fun getOrganisations(result: MethodChannel.Result) {
        mobileAccessManager.getOrganisations(object : GetOrganisationsCallbacks {
            // Guards onError against replying twice, since a MethodChannel.Result may be answered
            // only once.
            var replied = false
            override fun onError(sdkError: SdkError) {
                if (!replied)
                    runOnUiThread {
                        result.error(
                            sdkError.statusCode.value.toString(),
                            sdkError.message,
                            sdkError.statusCode.name
                        )
                    }
                replied = true
            }

            override fun onSuccess(organisations: List<Organisation>) {
                for (org in organisations) {
                    LogUtil.d("TKH","GetOrganisations ${org.name} ${org.baseUrl} ${org.mobileId} ${org.registerTime}")
                }
                // Dates are sent to Flutter as epoch milliseconds.
                val gson = GsonBuilder().registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, type, jsonSerializationContext ->
                    if (date == null) null else JsonPrimitive(date.time)
                }).create()

                runOnUiThread {
                    // The reply is a single JSON string that Gson builds from an OrganizationDTO
                    // wrapping the list, not a structured map.
                    result.success(
                        gson.toJson(
                            OrganizationDTO(
                                organisations
                            )
                        )
                    )
                }
            }
        })
    }
}
