/*
 * Wraps an optional NaCl box key pair and checks a peer's message authenticators with a key shared
 * between the two sides.
 */
package com.minevio.masdk.utils

import com.iwebpp.crypto.TweetNaclFast
import com.minevio.masdk.decodeHexString

class Xsalsa(val mobileKey: KeyPair?) {

    companion object {
        fun generateKeypair(): KeyPair {
            val keys = TweetNaclFast.Box.keyPair()
            return KeyPair(keys.publicKey, keys.secretKey)
        }
    }

    /**
     * Precomputes the box shared key from the peer public key and the mobile private key, and
     * returns null if either is missing.
     */
    private fun generateSharedKey(key: ByteArray?): ByteArray? {
        return if (key != null && mobileKey != null) {
            val box = TweetNaclFast.Box(key, mobileKey.prvkey)
            box.before()
        } else {
            null
        }

    }

    fun verifySignature(sig: String, msg: String, publicKey: String): Boolean {
        val sharedKey = generateSharedKey(publicKey.decodeHexString()) ?: return false
        val m = msg.decodeHexString()
        val sigBytes = sig.decodeHexString()
        // The call yields 0 only when the one-time authenticator over all of m matches under the
        // shared key, which gives true.
        return TweetNaclFast.crypto_onetimeauth_verify(
            sigBytes,
            m,
            m.size,
            sharedKey
        ) == 0
    }

    class KeyPair(val pubkey: ByteArray, val prvkey: ByteArray)
}
