/*
 * Produces a 16-byte Poly1305 tag over a message, keyed by the NaCl box shared key computed from
 * the peer's public key and the stored private key; signMessage feeds generateSharedKey into
 * generateSignature.
 */
package com.minevio.domsdk.profile

import com.iwebpp.crypto.TweetNaclFast

class Xsalsa(private val mobileKey: KeyPair?) {

    class KeyPair(private val pubkey: ByteArray, val prvkey: ByteArray)

    fun signMessage(msg: ByteArray, pubkey: ByteArray?): ByteArray? {
        return generateSignature(msg, generateSharedKey(pubkey))
    }

    private fun generateSharedKey(key: ByteArray?): ByteArray? {
        return if (key != null && mobileKey != null) {
            TweetNaclFast.Box(key, mobileKey.prvkey).before()
        } else {
            null
        }
    }

    private fun generateSignature(msg: ByteArray, key: ByteArray?): ByteArray? {
        // A missing peer key or a missing KeyPair reaches here as null, so signMessage returns
        // null.
        if (key == null) return null
        val sig = ByteArray(16)
        TweetNaclFast.crypto_onetimeauth(sig, msg, msg.size, key)
        return sig
    }
}
