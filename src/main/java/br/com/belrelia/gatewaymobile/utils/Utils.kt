/*
 * Stateless text helpers in a companion object, called without an instance. They cover Base64
 * conversion of UTF-8 text, a lowercase hex SHA-256 digest, punctuation of 11- and 14-character
 * document numbers, and a short random token.
 */
package br.com.belrelia.gatewaymobile.utils

import android.util.Base64

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.UUID

class Utils {

    companion object {
        fun encodeBase64(text: String) : String {
            val data = text.toByteArray(Charset.forName("UTF-8"))
            // NO_WRAP keeps the output on a single line with no inserted line breaks.
            return String(Base64.encode(data, Base64.NO_WRAP))
        }

        fun decodeBase64(text: String) : String {
            val data = text.toByteArray(Charset.forName("UTF-8"))
            // The decoded bytes are turned back into text with the platform default charset.
            return String(Base64.decode(data, Base64.DEFAULT))
        }

        fun assignSha256(text: String) : String {
            // The digest is always 32 bytes, so the result is 64 hex characters.
            val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charset.forName("UTF-8")))
            return bytesToHex(bytes)
        }

        fun bytesToHex(hash: ByteArray) : String {
            val hexString = StringBuffer()
            for (i in hash.indices) {
                // Masking with 0xff treats the byte as unsigned, so byte -1 gives "ff" rather than
                // "ffffffff".
                val hex = Integer.toHexString(0xff and hash[i].toInt())
                // toHexString drops leading zeros, so 0x0a gives "a", which is padded to "0a" to
                // keep two characters per byte.
                if (hex.length == 1) {
                    hexString.append('0')
                }
                hexString.append(hex)
            }
            return hexString.toString()
        }

        fun formatDocument(text: String) : String {
            var formatted = ""

            // For example, "12345678901" becomes "123.456.789-01".
            if (text.length == 11) {
                formatted = text.substring(0, 3) + "." + text.substring(3,6) + "." +
                        text.substring(6, 9) + "-" + text.substring(9, 11)
            } else if (text.length == 14) {
                formatted = text.substring(0, 2) + "." + text.substring(2, 5) + "." +
                        text.substring(5, 8) + "/" + text.substring(8, 12) + "-" + text.substring(12, 14)
            } else {
                // Any other length has its dots, slashes and hyphens removed, so
                // "12.345.678/0001-95" (18 characters) becomes "12345678000195".
                formatted = text.replace("[\\./-]".toRegex(), "")
            }
            return formatted
        }

        fun generateRandomString() : String {
            // The first seven characters of a random UUID all come from its leading group of eight
            // hex digits, so the token is seven lowercase hex characters with no hyphen.
            return UUID.randomUUID().toString().substring(0, 7)

        }


    }


}
