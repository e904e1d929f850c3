/*
 * Callers build it with the text of a script and call unpack. unpack finds the packer's argument
 * list with ARGS and replaces each payload word with its table entry, using decode to turn the
 * word into an index. It then removes the payload's backslash escapes.
 */
package unnamed

/**
 * Unpacks a Dean Edwards p.a.c.k.e.r. script, `eval(function(p,a,c,k,e,d){...}('payload',radix,
 * count,'w0|w1|...'.split('|'),0,{}))`: every word of the payload is a base-radix index into the
 * word table. Gives "" when the text is not such a script.
 */
class Unpacker(private val packed: String) {

    fun unpack(): String {
        return try {
            // No packer call in the text means there is nothing to unpack.
            val args = ARGS.find(packed) ?: return ""
            val payload = args.groupValues[1]
            // A radix written as [] does not parse as a number and falls back to 62.
            val radix = args.groupValues[2].toIntOrNull() ?: 62
            val words = args.groupValues[4].split("|")
            // Radix 62 is the most that DIGITS can spell, so anything outside 2..62 is refused.
            if (radix < 2 || radix > DIGITS.length) return ""
            WORD.replace(payload) { m ->
                val index = decode(m.value, radix)
                // For example, in base 62, "1a" is 1*62+10 = 72 and becomes words[72]. Words that
                // fall outside the table, or whose entry is empty, stay as written.
                if (index in words.indices && words[index].isNotEmpty()) words[index] else m.value
            }.replace(ESCAPE, "$1")
        } catch (e: Exception) {
            // Any failure is logged and gives "", the same result as a non-matching script.
            Logger.error(e)
            ""
        }
    }

    private fun decode(word: String, radix: Int): Int {
        var value = 0
        for (ch in word) {
            val digit = DIGITS.indexOf(ch)
            // A character that is not a digit of this radix, or a value that has grown too large,
            // returns -1, so the word is left as it is.
            if (digit < 0 || digit >= radix || value > Int.MAX_VALUE / radix) return -1
            value = value * radix + digit
        }
        return value
    }

    private companion object {
        const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        /**
         * Group 1 is the quoted payload, which may hold escaped characters. Group 2 is the radix,
         * group 3 the count and group 4 the pipe-separated table. The possessive quantifiers keep
         * a long payload from backtracking.
         */
        val ARGS = Regex("""\}\s*\(\s*'((?:[^'\\]++|\\.)*+)'\s*,\s*(\d+|\[\])\s*,\s*(\d+)\s*,\s*'([^']*)'\.split\('\|'\)""", RegexOption.DOT_MATCHES_ALL)
        val WORD = Regex("""\b\w+\b""")
        /**
         * Turns \' and \\ back into ' and \.
         */
        val ESCAPE = Regex("""\\(['\\])""")
    }
}
