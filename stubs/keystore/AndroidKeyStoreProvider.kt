// Stand-in for Android's key store, which Robolectric lacks: a JCA provider named "AndroidKeyStore"
// that keeps its keys in memory. It gives what the app asks of it: EC key pairs (KeyPairGenerator,
// with a KeyGenParameterSpec naming the alias), AES keys (KeyGenerator, for security-crypto's
// MasterKey) and a KeyStore to read, list and delete them. The example and the tests install it.
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Registers an in-memory JCA provider under the AndroidKeyStore name; its key store, EC key pair
 * generator and AES key generator all share one process-wide entries map, so keys vanish when the
 * process ends, unlike Android, which keeps them across restarts.
 */
class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for Android's key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.EC", EcGenerator::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /** The key store's entries, kept for the life of the process. */
    private class Entry(val key: Key, val publicKey: PublicKey?)

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificate(alias: String): Certificate? =
            entries[alias]?.publicKey?.let { PublicKeyCertificate(it) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            engineGetCertificate(alias)?.let { arrayOf(it) }
        /**
         * Gives the time of the call, not the time the key was made as Android does.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in entries) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            entries[alias] = Entry(key, chain?.firstOrNull()?.publicKey)
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in entries
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = alias in entries
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.publicKey == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class EcGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec needed")
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("not initialised")
            // The key itself comes from the platform's own EC provider.
            val platform = Security.getProviders("KeyPairGenerator.EC").first { it.name != "AndroidKeyStore" }
            val generator = KeyPairGenerator.getInstance("EC", platform)
            generator.initialize(spec.algorithmParameterSpec ?: ECGenParameterSpec("secp256r1"))
            // The pair is an ordinary software key whose private part can be read and encoded,
            // whereas Android's keystore private keys cannot be exported.
            val pair = generator.generateKeyPair()
            entries[spec.keystoreAlias] = Entry(pair.private, pair.public)
            return pair
        }
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec needed")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec needed")

        override fun engineGenerateKey(): SecretKey {
            val spec = spec ?: throw IllegalStateException("not initialised")
            val bytes = ByteArray(if (spec.keySize > 0) spec.keySize / 8 else 32).also { SecureRandom().nextBytes(it) }
            return SecretKeySpec(bytes, "AES").also { entries[spec.keystoreAlias] = Entry(it, null) }
        }
    }

    /**
     * Encodes only the public key and verifies nothing, whereas Android hands back a self-signed
     * X.509 certificate.
     */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey?) {}
        override fun verify(key: PublicKey?, sigProvider: String?) {}
        override fun toString() = "PublicKeyCertificate($key)"
        override fun getPublicKey(): PublicKey = key
    }

    companion object {
        private val entries = Collections.synchronizedMap(LinkedHashMap<String, Entry>())

        /** Installs the provider once; later calls keep the keys already made. */
        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
