/*
 * Checks that Unpacker rebuilds a packed script by replacing each base-36 token with the word at
 * that index, and leaves a token as written when its word is empty. It also checks that a script
 * with no packed call gives an empty string.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class UnpackerTest {

    @Test
    fun unpacksBaseNWordsAndFailsWithEmpty() {
        val packed = "eval(function(p,a,c,k,e,d){e=function(c){return c.toString(36)};if(!''.replace(/^/,String)){" +
            "while(c--){d[c.toString(a)]=k[c]||c.toString(a)}k=[function(e){return d[e]}];e=function(){return'\\\\w+'};" +
            "c=1};while(c--){if(k[c]){p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}" +
            "('0 1=\\'2://3.4/5.6\\';7.8({9:1,a:\"b\"})',36,12,'var|file|https|example|com|video|mp4|player|setup|||m3u8'.split('|'),0,{}))"
        assertEquals("var file='https://example.com/video.mp4';player.setup({9:file,a:\"m3u8\"})", Unpacker(packed).unpack())
        assertEquals("", Unpacker("var plain = 1;").unpack())
    }
}
