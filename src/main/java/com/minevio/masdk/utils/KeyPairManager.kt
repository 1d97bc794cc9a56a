/*
 * Manages two key sets: an EC secp256r1 signing pair in the Android Keystore under one alias, and
 * an Xsalsa pair stored as hex in EncryptedSharedPreferences. JWTgenerator signs with the Keystore
 * private key, getRawPublicKey exports the public point as x-then-y hex, and publicKeyFromString
 * rebuilds a key from that layout. The Xsalsa pair is written by generateXsalsa, read by
 * getKeypairXsalsa (which throws when either half is missing) and wiped by clearXSalsaKeyPair.
 * Each accessor opens a fresh KeyStore or preferences instance.
 */
package com.minevio.masdk.utils

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.minevio.masdk.decodeHexString
import com.minevio.masdk.exceptions.XsalsaKeyException
import com.minevio.masdk.toHexString
import java.io.IOException
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec

object KeyPairManager {
    private const val DOM_PREF_NAME = "Dom"
    private const val DOM_PUB_KEY = "DOMPUB"
    private const val DOM_PRV_KEY = "DOMPRV"

    // keystore parameters
    private const val PROVIDER = "AndroidKeyStore"
    private const val KEYSTORE = "AndroidKeyStore"
    private const val KEYSTORE_ALIAS = "MASDK-KEY"

    /**
     * Creates the pair inside the Android Keystore, usable only for signing and verifying; the
     * returned private key is a handle, and its material stays in the Keystore.
     */
    fun generate() : KeyPair {
        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            PROVIDER
        )

        val parameterSpec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        ).run {
            setAlgorithmParameterSpec(
                ECGenParameterSpec("secp256r1")
            )
            // Signing is allowed with no digest, SHA-256 or SHA-512; the Keystore rejects a
            // signature that uses any other digest.
            setDigests(
                KeyProperties.DIGEST_NONE,
                KeyProperties.DIGEST_SHA256,
                KeyProperties.DIGEST_SHA512
            )
            build()
        }

        keyPairGenerator.initialize(parameterSpec)

        return keyPairGenerator.generateKeyPair()
    }

    /**
     * Stores a new Xsalsa pair as hex under DOM_PUB_KEY and DOM_PRV_KEY, replacing any earlier
     * pair; apply() writes to disk in the background. The log shows only the start of the public
     * key.
     */
    fun generateXsalsa(context : Context) : Xsalsa.KeyPair {
        val pref: SharedPreferences = getPreferences(context)
        val keypair = Xsalsa.generateKeypair()
        pref.edit()
            .putString(DOM_PUB_KEY, keypair.pubkey.toHexString())
            .putString(DOM_PRV_KEY, keypair.prvkey.toHexString())
            .apply()

        LogUtil.d("[TKH].sdk.MAM", "Generated Xsalsa PUB ${keypair.pubkey.toHexString().substring(0, 5)}...")

        return keypair
    }

    fun removeKeyPair() {
        if(keyPairExists()) {
            val keystore = getKeystore()
            keystore.deleteEntry(KEYSTORE_ALIAS)
        }
    }

    /**
     * Tests only the private key entry; the Android Keystore needs no password, so getKey is given
     * null.
     */
    fun keyPairExists(): Boolean {
        val keystore = getKeystore()
        val privateKey: PrivateKey? =
            keystore.getKey(KEYSTORE_ALIAS, null) as PrivateKey?

        return privateKey != null
    }

    // check if keystore XSALSA key pair exists
    fun keyPairXsalsaExists(context: Context) : Boolean {
        try{
            getKeypairXsalsa(context)
            return true
        } catch (e : Exception) {
            // Missing keys, crypto failures and I/O failures all mean false; any other exception
            // is rethrown.
            if(e is XsalsaKeyException || e is GeneralSecurityException || e is IOException) return false
            else throw e
        }
    }

    fun getPublicKey(): PublicKey? {
        val keystore = getKeystore()
        val certificate: Certificate? = keystore.getCertificate(KEYSTORE_ALIAS)
        return certificate?.publicKey
    }

    fun getPrivateKey(): PrivateKey? {
        val keystore = getKeystore()
        return keystore.getKey(KEYSTORE_ALIAS, null) as PrivateKey?
    }

    fun getKeypairXsalsa(context: Context) : Xsalsa.KeyPair {
        val pref: SharedPreferences = getPreferences(context)
        val pubkey = pref.getString(DOM_PUB_KEY,null)
        val prvKey = pref.getString(DOM_PRV_KEY,null)

        // An empty string counts as missing, the same as null.
        if(pubkey.isNullOrEmpty() || prvKey.isNullOrEmpty()) {
            LogUtil.e("[TKH].sdk.MAM", "XSALSA KEYS not found ")
            throw XsalsaKeyException("Xsalsa keys not found")
        }
        return Xsalsa.KeyPair(pubkey.decodeHexString(), prvKey.decodeHexString())
    }

    fun clearXSalsaKeyPair(context: Context) {
        LogUtil.d("[TKH].sdk.MAM", "Clearing XSalsa KeyPair")

        val pref: SharedPreferences = getPreferences(context)
        // clear() removes every entry in the "Dom" preference file, not only the two Xsalsa keys.
        pref.edit().clear().apply()
    }

    // returns the public key point as hex: x followed by y, 32 bytes each
    fun getRawPublicKey(): String {
        // Throws if no Keystore key exists, because a null getPublicKey() result cannot be cast to
        // ECPublicKey.
        val publicKey = getPublicKey() as ECPublicKey
        val x = publicKey.w.affineX.toHexString(32)
        val y = publicKey.w.affineY.toHexString(32)

        return x + y
    }

    fun getRawPublicKey64(context: Context) : String {

        val sb = StringBuilder()
        for(byte in getKeypairXsalsa(context).pubkey) {
            // %02X prints each byte as two uppercase hex digits, negative bytes included; for
            // example, byte -1 gives "FF".
            val byteHex = String.format("%02X", byte)
            sb.append(byteHex)
        }

       return sb.toString()
    }

    // create key object from hex string
    fun publicKeyFromString(key: String) : ECPublicKey {
        // Expects getRawPublicKey's layout: characters 0 to 63 are x and the rest are y. A string
        // shorter than 64 characters throws.
        val x = key.substring(0,64)
        val y = key.substring(64)

        val w = ECPoint(BigInteger(x,16), BigInteger(y,16))

        // generate the EC parameters
        val algorithmParameters = AlgorithmParameters.getInstance("EC")
        algorithmParameters.init(ECGenParameterSpec("secp256r1"))
        val parameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec::class.java)

        val publicKeySpec = ECPublicKeySpec(w, parameterSpec)

        val keyFactory = KeyFactory.getInstance("EC")
        val publicKey = keyFactory.generatePublic(publicKeySpec)

        return publicKey as ECPublicKey
    }

    /**
     * Each call rebuilds the default master key reference and opens the encrypted "Dom" file. Key
     * names are encrypted deterministically with AES256-SIV so they can be looked up, and values
     * with AES256-GCM.
     */
    private fun getPreferences(context: Context) : SharedPreferences {
        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            DOM_PREF_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    }

    private fun getKeystore() : KeyStore {
        val keystore = KeyStore.getInstance(KEYSTORE)
        // The Android Keystore must be loaded, with no stream, before any entry can be read.
        keystore.load(null)

        return keystore
    }
}
