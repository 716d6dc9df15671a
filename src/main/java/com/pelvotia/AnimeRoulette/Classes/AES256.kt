/*
 * Encrypts and decrypts strings with AES in CBC mode using a 32-character key and Base64 text, and
 * computes MD5 hex digests. Both encrypt and decrypt build their cipher through the same private
 * helper, so text encrypted with a key decrypts only with that same key.
 */
package com.pelvotia.AnimeRoulette.Classes

import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AES256 {
    private fun cipher(opmode: Int, secretKey: String): Cipher {
        if (secretKey.length != 32) {
            throw RuntimeException("SecretKey length is not 32 chars")
        }
        val sk = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "AES")
        // The IV is taken from the first 16 characters of the key
        val iv = IvParameterSpec(secretKey.substring(0, 16).toByteArray(Charsets.UTF_8))
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(opmode, sk, iv)
        return c
    }

    fun encrypt(str: String, secretKey: String): String {
        val c = cipher(Cipher.ENCRYPT_MODE, secretKey)
        return Base64.encode(c.doFinal(str.toByteArray(Charsets.UTF_8)), Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    fun decrypt(str: String, secretKey: String): String {
        val c = cipher(Cipher.DECRYPT_MODE, secretKey)
        return c.doFinal(Base64.decode(str.toByteArray(Charsets.UTF_8),Base64.DEFAULT)).toString(Charsets.UTF_8)
    }

    fun md5(input:String): String {
        val md = MessageDigest.getInstance("MD5")
        // BigInteger with signum 1 reads the digest as positive and drops leading zero digits, so
        // padStart restores a fixed 32-character hex string.
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }
}
