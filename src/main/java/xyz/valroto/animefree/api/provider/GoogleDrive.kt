/*
 * Resolves a Drive file link to its final download address by requesting
 * uc?id=<id>&export=download and reading the URL of the last request after redirects. The given
 * origin, when set, is sent and stored on the link.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback
import unnamed.findGroup

object GoogleDrive {

    fun parseLinks(link: String, label: String, origin: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The download address of /file/d/<id> redirects to the video file itself
            val id = link.findGroup("/d/([^/?#]+)").ifEmpty { link.findGroup("[?&]id=([^&#]+)") }
            val download = link.substringBefore("/file/").substringBefore("/uc?") + "/uc?id=$id&export=download"
            val headers = if (origin.isEmpty()) mapOf("Referer" to link) else mapOf("Referer" to link, "Origin" to origin)
            val response = EmbedPages.getApi(download).fetchPage(download, headers).execute()
            // Only the final URL is needed, so the body is closed unread.
            response.body()?.close()
            val file = response.raw().request.url.toString()
            // An error status, or no redirect (the final URL equals download), means there is no
            // playable file.
            if (!response.isSuccessful || file == download) {
                emptyList()
            } else {
                listOf(EmbedPages.linkPlay(file, label, 0, link).let { it.copy(origin = origin.ifEmpty { it.origin }) })
            }
        }
    }

}
