package com.minevio.masdk.utils

import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import java.util.Date

object JWTgenerator {
    private const val TAG = "[TKH].sdk.JWTgenerator"

    // jjwt library is used to create token
    @Synchronized
    fun generate(mobileId: String) : String? {
        // Returns null when the keystore entry is missing and never creates a key.
        if(!KeyPairManager.keyPairExists()) {
            LogUtil.d(TAG, "KeyPair doesn't exist.")
            return null
        }

        // create JWT header
        val header = HashMap<String, Any>()
        header["alg"] = "RS256"
        header["typ"] = "JWT"

        // create JWT payload
        val iat = Date().time / 1000
        val exp = iat + 120 // exp = 2 min from iat
        // Validity window runs two minutes either side of iat. For example, iat 1000 gives nbf 880
        // and exp 1120.
        val nbf = iat - 120

        // the id is serialized as an escaped JSON string literal
        val payload = """{
  "id": ${Gson().toJson(mobileId)},
  "type": "mobileDevice",
  "exp": $exp,
  "iat": $iat,
  "nbf": $nbf
}"""
        val key = KeyPairManager.getPrivateKey()
        return Jwts.builder()
            .setHeader(header)
            .setPayload(payload)
            .signWith(key)
            .compact()
    }
}
