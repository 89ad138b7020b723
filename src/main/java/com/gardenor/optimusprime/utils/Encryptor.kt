package com.gardenor.optimusprime.utils

import android.util.Log
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Reads what the former app encrypted with its AES key kept in the Android Keystore, so its
 * stored login can be taken over.
 */
object Encryptor {
    private const val KEY_ALIAS = "CCG_Key"
    private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"

    // "" when the key is not on this device or the data does not decrypt: the login then fails
    // as with a wrong password instead of stopping the app.
    fun decryptUTF8(iv: ByteArray, encrypted: ByteArray): String = try {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val key = keyStore.getKey(KEY_ALIAS, null) as SecretKey
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv)) }
        String(cipher.doFinal(encrypted), Charsets.UTF_8)
    } catch (e: Exception) {
        Log.e("Encryptor", "Could not decrypt the stored password", e)
        ""
    }
}
