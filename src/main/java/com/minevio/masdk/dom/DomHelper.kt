/*
 * Sends access events to the Atlas API for an organisation and queues each event whose send fails,
 * so it can be retried later. Each send first resolves the API URL from the organisation's JSON
 * metadata, under the xenia map's apiUrl entry. If no URL is found, the send gives up with a log.
 * Every send except TOKEN_SEND_TO_LOCK also starts a flush of the queue that runs alongside it. An
 * AtomicBoolean keeps a second flush from starting while one is iterating, and all work runs in
 * coroutines on a shared IO scope.
 */
package com.minevio.masdk.dom

import android.content.Context
import com.google.gson.Gson
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.type.MobileOpCode
import com.minevio.masdk.callbacks.SdkResultCallbacks
import com.minevio.masdk.database.MASDKDatabase
import com.minevio.masdk.domain.DOMEvent
import com.minevio.masdk.domain.Event
import com.minevio.masdk.domain.EventQueue
import com.minevio.masdk.domain.EventType
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.ta.EventQueueService
import com.minevio.masdk.ta.repositories.organisation.OrganisationRepository
import com.minevio.masdk.utils.ATLAS_DATE_PATTERN
import com.minevio.masdk.utils.AtlasAPI
import com.minevio.masdk.utils.LogUtil
import com.minevio.masdk.utils.Metadata
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * DomHelper sends access events to the Atlas API.
 * If sending fails, the event is stored to the event queue and resent later.
 */
class DomHelper(val context: Context, private val atlasAPI: AtlasAPI) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sends and flushes
     * still run.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val database = MASDKDatabase.getInstance(context)
    internal val eventQueueService = EventQueueService(database.eventQueueDao())
    private val organisationRepository = OrganisationRepository(database.organisationDao())
    // Set while a flush runs; a flush asked for meanwhile leaves the queue to it, so no queued
    // event is sent twice.
    private val resending = AtomicBoolean(false)

    companion object {
        private const val TAG = "[TKH].sdk.DomHelper"
    }

    fun sendAccessEvent(organisation: Organisation, domEvent: DOMEvent) {
        scope.launch {
            val apiUrl = getAtlasApiUrl(organisation.compoundKey)

            if (apiUrl == null) {
                LogUtil.e(TAG, "ApiUrl of ${organisation.compoundKey} is empty")
                return@launch
            }

            // resendEvents launches its own coroutine and is not awaited, so the flush runs
            // concurrently with the send below.
            if (domEvent.mobileOpCode != MobileOpCode.TOKEN_SEND_TO_LOCK) {
                resendEvents()
            }

            // Create callback
            val callback = object : SdkResultCallbacks {
                override fun onSuccess() {
                    LogUtil.d(TAG, "Event sent successfully")
                }

                override fun onError(sdkError: SdkError) {
                    // Only a failed send is queued; a successful one is just logged.
                    saveEvent(organisation, domEvent, sdkError)
                }
            }
            atlasAPI.sendEvent(apiUrl, domEvent, callback)
        }
    }

    /**
     * Save event to queue, which will be sent to cloud when connection is available
     */
    private fun saveEvent(organisation: Organisation, domEvent: DOMEvent, error: SdkError) {
        LogUtil.d(TAG, "Saving event: $domEvent")
        // The formatter is set to UTC, so the literal 'Z' matches the printed time.
        val dateFormat = SimpleDateFormat(ATLAS_DATE_PATTERN).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val time = dateFormat.format(Calendar.getInstance().time)

        // The queued copy gets a fresh random UUID and the UTC time of the failure, not of the
        // original event.
        val event = Event(EventType.DOM_EVENT, time, UUID.randomUUID().toString(), atlasEvent = domEvent)
        eventQueueService.save(EventQueue(event, organisation.compoundKey, error.toString(), Date()))
    }

    /**
     * Resend events to cloud which failed to be sent. Remove outdated events from queue.
     */
    private fun resendEvents() {
        scope.launch {
            // If another flush already holds the flag, this one returns without touching the
            // queue.
            if (!resending.compareAndSet(false, true)) return@launch
            try {
                eventQueueService.removeOutdated()
                // Entries of other event types are neither sent nor removed here.
                val list = eventQueueService.getAll().filter { item -> item.event.eventType == EventType.DOM_EVENT }
                for (item in list) {
                    LogUtil.d(TAG, "Resend event $item")
                    val orgKey = item.organisationKey
                    // An entry whose organisation is no longer stored is skipped and stays queued.
                    val org = organisationRepository.get(orgKey) ?: continue
                    val apiUrl = getAtlasApiUrl(org.compoundKey)
                    if (item.event.atlasEvent != null && apiUrl != null) {
                        // Create callback
                        val callback = object : SdkResultCallbacks {
                            override fun onSuccess() {
                                eventQueueService.delete(item)
                            }

                            override fun onError(sdkError: SdkError) {
                                item.lastAttempt = Date()
                                item.lastError = sdkError.toString()
                                eventQueueService.save(item)
                            }
                        }
                        atlasAPI.sendEvent(apiUrl, item.event.atlasEvent, callback)
                    } else {
                        // Such an entry is left in the queue and tried again on the next flush.
                        LogUtil.d(TAG, "ApiUrl($apiUrl) or event(${item.event.atlasEvent}) is null")
                    }
                }
            } finally {
                // Clearing the flag in finally frees it even when a database call throws, so later
                // flushes are not blocked for good.
                resending.set(false)
            }
        }
    }

    private suspend fun getAtlasApiUrl(organisationKey: String): String? {
        val org = organisationRepository.get(organisationKey)

        return if (org != null) {
            // A fresh Gson parses the metadata on each call; null metadata parses to null, which
            // returns null here.
            val md = Gson().fromJson(org.metadata, Metadata::class.java) ?: return null
            val xenia = md.xenia ?: return null
            xenia["apiUrl"]
        } else {
            null
        }
    }
}
