/*
 * Turns a downloaded subtitle file into timed cues for the player. SubtitleParser serves as the
 * body of an Observable: subscribing reads the whole file on the subscribing thread, parses it as
 * SRT or XML, emits one sorted list and completes. An exception thrown while reading or parsing
 * reaches the subscriber as an error, since RxJava's create catches what subscribe throws.
 */
package unnamed

import androidx.core.text.HtmlCompat
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import java.io.File

/** One subtitle line, shown from start to end (ms, both inclusive). */
data class SubtitleCue(val start: Long, val end: Long, val text: CharSequence)

/**
 * Reads a downloaded subtitle file, SRT or, when isXml, timed-text XML (TTML `<p begin end>` or
 * `<text start dur>`), and emits its cues sorted by start.
 */
class SubtitleParser(private val file: File, private val isXml: Boolean) : ObservableOnSubscribe<List<SubtitleCue>> {

    override fun subscribe(emitter: ObservableEmitter<List<SubtitleCue>>) {
        val text = file.readText()
        // sortedBy is stable, so cues with the same start keep the order they had in the file.
        emitter.onNext((if (isXml) parseXml(text) else parseSrt(text)).sortedBy { it.start })
        emitter.onComplete()
    }

    private fun parseSrt(text: String): List<SubtitleCue> =
        text.replace("\r", "").split(Regex("\n[ \t]*\n")).mapNotNull { block ->
            val lines = block.trim().lines()
            // A block's index number comes before the timing line and is skipped. Blocks with no
            // "-->", such as a header, are dropped.
            val timing = lines.indexOfFirst { it.contains("-->") }
            if (timing < 0) return@mapNotNull null
            // Any position settings after the end time are cut at the first space. For example,
            // "00:00:01,000 --> 00:00:02,500 X1:0" gives 1000 and 2500. time() multiplies the
            // running total by 60 for each colon part, so "00:01:02,500" gives
            // ((0*60+1)*60+2.5)*1000 = 62500 ms.
            val (start, end) = lines[timing].split("-->")
            // The text lines are joined with <br> so that fromHtml keeps the line breaks while
            // rendering tags such as <i>.
            SubtitleCue(time(start), time(end.trim().substringBefore(' ')), html(lines.drop(timing + 1).joinToString("<br>")))
        }

    private fun parseXml(text: String): List<SubtitleCue> =
        Jsoup.parse(text, "", Parser.xmlParser()).select("p[begin], text[start]").map { element ->
            if (element.hasAttr("begin")) {
                // TTML text is taken as plain text. An absent end attribute is read as "", which
                // time cannot parse, so the whole parse fails.
                SubtitleCue(time(element.attr("begin")), time(element.attr("end")), element.text())
            } else {
                val start = time(element.attr("start"))
                // A missing dur counts as 0, so that cue starts and ends at the same moment.
                SubtitleCue(start, start + time(element.attr("dur").ifEmpty { "0" }), html(element.text()))
            }
        }

    private fun html(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).trim()

    /** "00:01:02,500", "01:02.5", "62.5" or "62.5s" as ms. */
    private fun time(value: String): Long =
        (value.trim().removeSuffix("s").replace(',', '.').split(':').fold(0.0) { total, part -> total * 60 + part.toDouble() } * 1000).toLong()
}
