/*
 * Gson model for scan events. Each field holds a nested event object that is non-null by default,
 * and every JSON key matches its property name.
 */
package com.minevio.cosmosaccess.sdk

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventDto(
    @Expose
    @SerializedName("onReaderFound")
    var onReaderFound: OnReaderFound? = OnReaderFound(),
    @Expose
    @SerializedName("onReaderLost")
    var onReaderLost: OnReaderLost? = OnReaderLost(),
    @Expose
    @SerializedName("onPresentCardFinished")
    var onPresentCardFinished: OnPresentCardFinished? = OnPresentCardFinished(),
    @Expose
    @SerializedName("onPresentCardStarting")
    var onPresentCardStarting: OnPresentCardStarting? = OnPresentCardStarting(),
    @Expose
    @SerializedName("onReaderAccessEvent")
    var onReaderAccessEvent: OnReaderAccessEvent? = OnReaderAccessEvent()
)
