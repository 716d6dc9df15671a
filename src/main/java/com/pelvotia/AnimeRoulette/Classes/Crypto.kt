/*
 * Forwards to AES256. @JvmStatic lets Java callers use these as plain static methods.
 */
package com.pelvotia.AnimeRoulette.Classes

object Crypto {
    @JvmStatic
    fun aesEncrypt(v: String, secretKey: String): String {
        return AES256.encrypt(v,secretKey)
    }

    @JvmStatic
    fun aesDecrypt(v: String, secretKey: String): String {
        return AES256.decrypt(v,secretKey)
    }
}
