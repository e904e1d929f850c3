/*
 * Resolves a Goload streaming page in three steps. It reads two keys, an IV and encrypted params
 * from the page, then calls encrypt-ajax.php with the encrypted id, then decrypts the JSON answer
 * and merges its source and source_bk arrays. All crypto is AES/CBC with PKCS5 padding through
 * aes.
 */
package xyz.valroto.animefree.api.provider

import android.content.Context
import android.util.Base64
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import unnamed.LinkCallback
import unnamed.findGroup

object Goload {

    fun parseLinks(context: Context, link: String, label: String, isAlternate: Boolean, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The page carries the AES keys in class names and the encrypted episode params in data-value
            val page = EmbedPages.page(link)
            // key, iv and key2 are the digit strings used directly as raw bytes. The keys must be
            // 16, 24 or 32 characters and the IV 16, or Cipher.init throws and load yields no
            // links.
            val key = page.findGroup("class=\"container-(\\d+)")
            val iv = page.findGroup("class=\"wrapper container-(\\d+)")
            val key2 = page.findGroup("class=\"videocontent videocontent-(\\d+)")
            val value = page.findGroup("data-value=\"([^\"]+)")
            // Without data-value there is nothing to decrypt, so the page gives no links.
            if (value.isEmpty()) return@load emptyList()
            val id = link.findGroup("[?&]id=([^&]+)")
            // Only the text after the first & of the decrypted value is kept and appended as-is to
            // the ajax query; with no & the whole text is kept.
            val params = String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.decode(value, Base64.DEFAULT))).substringAfter("&")
            // The id from the link's query is encrypted with the same key and IV and
            // Base64-encoded without line breaks. It is then URL-encoded, since Base64 may contain
            // +, / and =.
            val encId = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, id.toByteArray()), Base64.NO_WRAP)
            // The ajax endpoint sits beside streaming.php, under the same host and path prefix.
            val ajax = link.substringBefore("/streaming.php") +
                "/encrypt-ajax.php?id=${URLEncoder.encode(encId, "UTF-8")}&alias=$id&$params"
            // The reply's data field is decrypted with key2, not key, and parsed as JSON.
            val data = JSONObject(EmbedPages.page(ajax, link, mapOf("X-Requested-With" to "XMLHttpRequest"))).getString("data")
            val json = JSONObject(String(aes(Cipher.DECRYPT_MODE, key2, iv, Base64.decode(data, Base64.DEFAULT))))
            // For a file present in both arrays, the source_bk quality wins, because Map + keeps
            // the right-hand value.
            val files = EmbedPages.sources(json.optJSONArray("source")) + EmbedPages.sources(json.optJSONArray("source_bk"))
            EmbedPages.toLinks(files, link, label, isAlternate)
        }
    }

    /**
     * Runs one AES/CBC pass; the key and IV strings are turned into bytes with the platform
     * default charset.
     */
    private fun aes(mode: Int, key: String, iv: String, input: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
            doFinal(input)
        }

}
