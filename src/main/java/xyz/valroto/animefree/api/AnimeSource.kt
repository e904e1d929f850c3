/*
 * Each constant pairs a site's default base url with its short code. url is computed on every read
 * through AppConfig.serverUrl, so a server override applies to later reads without rebuilding
 * anything. SiteClient services and the MyanimelistLoader PageApi keep the url they were built
 * with, though.
 */
package xyz.valroto.animefree.api

import xyz.valroto.animefree.utils.AppConfig

/**
 * The sources Loader.createLoader knows. animeSourceCode is the "[CODE]" prefix of link labels;
 * url is the site's base url, pointed at the stub server when the setting is given.
 */
enum class AnimeSource(private val defaultUrl: String, val animeSourceCode: String) {
    ANIMEHAY("https://animehay.tv", "AH"),
    KICKASSANIME("https://www2.kickassanime.ro", "KA"),
    GOGOANIME("https://gogoanime.film", "GG"),
    WCOSTREAM("https://www.wcostream.com", "WCO"),
    ANIME8("https://anime8.ru", "A8"),
    ANIMEDAO("https://animedao.to", "AD"),
    ANIMEAKI("https://animeaki.com", "AK"),
    NIGHTANIME("https://nightanime.com", "NA"),
    MASTERANI("https://www.masterani.me", "MA"),
    THEWATCHCARTOONONLINE("https://www.thewatchcartoononline.tv", "TWC"),
    SITE_9ANIME("https://9anime.to", "9A"),
    CRUNCHYROLL("https://www.crunchyroll.com", "CR"),
    SITE_123ANIMES("https://123animes.mobi", "123"),
    ANIMEFRENZY("https://animefrenzy.org", "AF"),
    ANIWATCHER("https://aniwatcher.com", "AW"),
    ANIMEULTIMA("https://www1.animeultima.to", "AU"),
    KISSANIMEFREE("https://kissanimefree.net", "KAF"),
    ANIME7("https://anime7.download", "A7"),
    STREAMANI("https://streamani.net", "SA"),
    ANIMEPAHE("https://animepahe.com", "AP"),
    ANIMENSION("https://animension.to", "AN"),
    LOKLOK("https://ga-mobile-api.loklok.tv", "LL"),
    ALLANIME("https://allanime.site", "ALL"),
    YUGEN("https://yugen.to", "YG"),
    MYANIMELIST("https://myanimelist.net", "MAL"),
    ANILIST("https://anilist.co", "AL");

    val url: String
        get() = AppConfig.serverUrl(defaultUrl)
}
