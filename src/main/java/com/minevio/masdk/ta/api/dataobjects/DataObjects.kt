package com.minevio.masdk.ta.api.dataobjects

import com.google.gson.JsonParseException
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token
import com.minevio.masdk.utils.JSONConvertable
import com.minevio.masdk.utils.toObject

/**
 * The backend's request and response bodies. List responses come as {"items": [...]}; fromJSON
 * returns null for a body that does not parse.
 */
data class RegisterDataObject(val publicKey: String, val publicKeyXSalsa: String) : JSONConvertable

data class TokenDataObject(val items: List<Token>?) : JSONConvertable

data class ReaderDataObject(val items: List<Reader>?) : JSONConvertable {
    companion object {
        fun fromJSON(json: String): ReaderDataObject? =
            try { json.toObject<ReaderDataObject>() } catch (e: JsonParseException) { null }
    }
}

data class LocationDataObject(val items: List<Location>?) : JSONConvertable {
    companion object {
        fun fromJSON(json: String): LocationDataObject? =
            try { json.toObject<LocationDataObject>() } catch (e: JsonParseException) { null }
    }
}
