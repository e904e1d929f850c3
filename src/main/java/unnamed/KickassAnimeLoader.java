package unnamed;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.ObservableEmitter;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

/**
 * Loader for one source. Every public entry point catches all exceptions, logs them and returns or
 * emits whatever it had collected, so callers get partial or empty results instead of errors.
 */
public final class KickassAnimeLoader extends Loader {

	/**
	 * Builds one Episode per entry of "result". The id "ep-<episode_number>-<slug>" is also the
	 * last path segment of the episode URL. For example, number 3 and slug "abc" give id
	 * "ep-3-abc" and the URL <base>/<anime slug>/ep-3-abc.
	 */
	@Override
	public List<Episode> loadEpisodes(Anime anime, String url) {
		ArrayList arrayList;
		arrayList = new ArrayList();
		try {
			String string = ResponseBodies.bodyString(KickassAnimeApi.INSTANCE.getService().getEpisodes(anime.getSlug(), anime.getUrl()));
			JSONArray jSONArray = new JSONObject(string).getJSONArray("result");
			int i = jSONArray.length();
			for (int f = 0; f < i; f++) {
				JSONObject jSONObject = jSONArray.getJSONObject(f);
				String ep = jSONObject.getString("episode_number");
				String id = "ep-" + ep + "-" + jSONObject.getString("slug");
				String s = KickassAnimeApi.INSTANCE.getBaseUrl() + '/' + anime.getSlug() + '/' + id;
				arrayList.add(new Episode(id, ep, s, null, null, false, 0, null, 248, null));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return arrayList;
	}

	/**
	 * Searches with the lowercased keyword first. A second request, with all spaces removed, is
	 * sent only when the first one yields nothing. For example, "One Piece" is tried as "one
	 * piece" and then as "onepiece".
	 */
	@Override
	public List<Anime> searchAnime(String keyword, String malId) {
		ArrayList arrayList;
		arrayList = new ArrayList();
		try {
			Locale locale = Locale.ROOT;
			String lowerCase = keyword.toLowerCase(locale);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("{\"query\":");
			stringBuilder.append(JSONObject.quote(lowerCase));
			stringBuilder.append("}");
			RequestBody requestBody = RegexUtils.toRequestBody(stringBuilder.toString(), "application/json");
			KickassAnimeApi companion = KickassAnimeApi.INSTANCE;
			String searchAnime = ResponseBodies.bodyString(companion.getService().search(requestBody, companion.getBaseUrl()));
			arrayList.addAll(parseAnimeList(searchAnime));
			if (arrayList.isEmpty()) {
				// Retry with the spaces removed from the keyword
				KickassAnimeApi.Service service = companion.getService();
				StringBuilder stringBuilder2 = new StringBuilder();
				stringBuilder2.append("{\"query\":");
				String noSpaces = StringsKt.replace(keyword, " ", "", false);
				String lowerCase2 = noSpaces.toLowerCase(locale);
				StringBuilder stringBuilder3 = stringBuilder2.append(JSONObject.quote(lowerCase2));
				stringBuilder3.append("}");
				RequestBody requestBody2 = RegexUtils.toRequestBody(stringBuilder3.toString(), "application/json");
				searchAnime = ResponseBodies.bodyString(service.search(requestBody2, companion.getBaseUrl()));
				arrayList.addAll(parseAnimeList(searchAnime));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return arrayList;
	}

	/**
	 * Expects a top-level JSON array. A missing field throws and ends the loop, so only the items
	 * parsed before it are returned.
	 */
	public final List<Anime> parseAnimeList(String json) {
		ArrayList arrayList;
		arrayList = new ArrayList();
		try {
			Logger.debug("KICKASSANIME", json);
			JSONArray jSONArray = new JSONArray(json);
			int i = jSONArray.length();
			for (int f = 0; f < i; f++) {
				JSONObject jSONObject = jSONArray.getJSONObject(f);
				String slug = jSONObject.getString("slug");
				String rawTitle = jSONObject.getString("title");
				String title = jSONObject.getString("title_en");
				String startDate = jSONObject.getString("start_date");
				// The year is the first run of four digits in start_date, so "2019-04-06" gives
				// "2019".
				String year = RegexUtils.findMatch(startDate, "\\d{4}", "");
				String url = KickassAnimeApi.INSTANCE.getBaseUrl() + '/' + slug;
				String dub = rawTitle.toLowerCase(Locale.ROOT);
				// An entry counts as dubbed when its raw title contains "dub" in any letter case.
				boolean isDub = StringsKt.contains(dub, "dub", false);
				// Title without any parenthesised part
				String binaryPath = StringsKt.trim((CharSequence) new Regex("\\(.+\\)").replace(rawTitle, "")).toString();
				// Any type other than exactly "tv" is treated as a movie.
				boolean isMovie = !"tv".equals(jSONObject.getString("type"));
				AnimeSource animeSource = getSource();
				arrayList.add(new Anime(url, binaryPath, "", isMovie, "", null, 0, null, null, null, null, year, null, false, null, null, slug, null, null, null, null, null, animeSource, 0, null, title, isDub, 0, null, 431945696, null));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return arrayList;
	}

	/**
	 * Emits one list with a link per variant of an HLS master playlist. The quality is the height
	 * in RESOLUTION, so 1280x720 gives 720. If no variant matches, an empty list is emitted. On
	 * failure nothing is emitted.
	 */
	public final void extractHlsLinks(String url, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			ArrayList arrayList = new ArrayList();
			Object response = KickassAnimeApi.INSTANCE.getService().getPage(url, referer).execute().body();
			String body = ((ResponseBody) response).string();
			Matcher matcherM3u8 = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(body);
			while (matcherM3u8.find()) {
				String group = matcherM3u8.group(1);
				int resolution = Integer.parseInt(group);
				// A relative variant URI is resolved against the playlist's url
				String file = HttpUrl.get(url).resolve(matcherM3u8.group(2)).toString();
				String label = "[" + getSource().getAnimeSourceCode() + "][HLS]";
				arrayList.add(new LinkPlay(file, label, resolution, 0, null, referer, false, null, null, null, null, false, false, null, null, false, 65496, null));
			}
			emitter.onNext(arrayList);
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Tries three page shapes in order: an inline "sources" JSON array, then a window.location
	 * redirect, then a select#location option list. In the first shape each source is emitted as
	 * its own single-item list.
	 */
	public final void parseLinks(String url, String referer, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
		ArrayList arrayList;
		String label;

		try {
			Object response = KickassAnimeApi.INSTANCE.getService().getPage(url, referer).execute().body();
			String body = ((ResponseBody) response).string();
			String sources = RegexUtils.findGroup(body, "sources.+(\\[.+\\])", 1, "");
			if (sources.length() > 0) {
				JSONArray jSONArray = new JSONArray(sources);
				int i = jSONArray.length();
				for (int f = 0; f < i; f++) {
					JSONObject jSONObject = jSONArray.getJSONObject(f);
					String src = jSONObject.getString("src");
					String server = StringsKt.contains(src, "Sapphire-Duck", false) ? "Sapphire"
							: StringsKt.contains(src, "pink-bird-v2", false) ? "Pink" : RegexUtils.getHost(src);

					label = "[" + getSource().getAnimeSourceCode() + "][" + server + "]";
					emitter.onNext(CollectionsKt.listOf(
						new LinkPlay(src, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
				}
			} else if (RegexUtils.findMatch(body, "window\\.location.+(http[^']+)", "").length() > 0) {
				// body now holds the redirect target. Targets containing "streaming.php" go to the
				// server-list parser and the rest go to the iframe parser. In both cases the
				// current url is the referer.
				body = RegexUtils.findGroup(body, "window\\.location.+(http[^']+)", 1, "");
				if (StringsKt.contains(body, "streaming.php", false)) {
					parseLinkServers(body, url, isDub, emitter);
				} else {
					parseIframeLinks(body, url, emitter);
				}
			} else {
				// Each option points to a page that carries its links Base64-encoded
				Iterator iterator = Jsoup.parse(body).select("select#location").select("option").iterator();
				while (iterator.hasNext()) {
					Element option = (Element) iterator.next();
					// Each option gets a fresh list, so each one emits separately, even when its
					// list is empty.
					arrayList = new ArrayList();
					String linkSource = option.attr("value");
					Object linkServer = KickassAnimeApi.INSTANCE.getService().getPage(linkSource, url).execute().body();
					String linkBody = ((ResponseBody) linkServer).string();
					// Group 3 is the quoted argument of the first Base64.decode(...) or atob(...)
					// call. Flag 0 is Base64.DEFAULT.
					byte[] bytes = Base64.decode(RegexUtils.findGroup(linkBody, "(Base64\\.decode|atob)\\((\"|')([^'\"]+)", 3, ""), 0);
					String decoded = new String(bytes, Charsets.UTF_8);
					Matcher matcher = Pattern.compile("<a[^><]+href=\"(http[^\"]+)[^<]+<\\/a>").matcher(decoded);
					while (matcher.find()) {
						String anchor = matcher.group();
						// The resolution comes from the first of 144p through 1080p found in the
						// anchor text, with 480 as the default.
						int resolution = Integer.parseInt(RegexUtils.findGroup(anchor, "(144|240|360|480|720|1080)p", 1, "480"));
						String file = matcher.group(1);
						label = "[" + getSource().getAnimeSourceCode() + "][DR]";
						LinkPlay linkPlay = new LinkPlay(file, label, resolution, 0, null, null, false, null, null, null, null, false, false, null, null, false, 65528, null);
						linkPlay.prepare();
						// Only links whose score after prepare() is above 10 are kept.
						if (linkPlay.getScore() > 10) {
							arrayList.add(linkPlay);
						}
					}
					emitter.onNext(arrayList);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public final void parseIframeLinks(String url, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			KickassAnimeApi instance = KickassAnimeApi.INSTANCE;
			Object response = instance.getService().getPage(url, referer).execute().body();
			String body = ((ResponseBody) response).string();
			Element document = Jsoup.parse(body);
			String base = RegexUtils.findMatch(url, "https?:\\/\\/[^?]+\\/", "");
			if (document.selectFirst("iframe") != null) {
				String iframeUrl = HttpUrl.get(base).resolve(document.selectFirst("iframe").attr("src")).toString();
				Object iframeResponse = instance.getService().getPage(iframeUrl, url).execute().body();
				parseBase64Links(((ResponseBody) iframeResponse).string(), iframeUrl, emitter);
			} else if (StringsKt.contains(body, "Base64.decode", false)) {
				parseBase64Links(body, url, emitter);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Joins every double-quoted Base64.decode payload in page order. It then checks for three
	 * things in order: a <source> with m3u8, an unquoted sources array, and a quoted file URL
	 * containing m3u8.
	 */
	public final void parseBase64Links(String html, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			Matcher matcher = Pattern.compile("Base64\\.decode\\(\"([^\"]+)").matcher(html);
			StringBuilder decodedLinkString = new StringBuilder();
			while (matcher.find()) {
				byte[] dataBase64 = Base64.decode(matcher.group(1), 0);
				String decodedString = new String(dataBase64, Charsets.UTF_8);
				decodedLinkString.append(decodedString);
			}
			String decodedString2 = decodedLinkString.toString();
			String src = RegexUtils.findGroup(decodedString2, "<source.+src=\"([^\"]+)", 1, "");
			if (src.length() > 0 && StringsKt.contains(src, "m3u8", false)) {
				extractHlsLinks(src, referer, emitter);
			} else if ((RegexUtils.findGroup(decodedString2, "sources.+(\\[.+\\])", 1, "")).length() > 0) {
				String sources = RegexUtils.findGroup(decodedString2, "sources.+(\\[.+\\])", 1, "");
				// Quote the keys so the array parses as JSON
				String decodedString3 = StringsKt.replace(StringsKt.replace(sources, "file:", "\"file\":", false), "label:", "\"label\":", false);
				JSONArray jSONArray = new JSONArray(decodedString3);
				ArrayList arrayList = new ArrayList();
				int i = jSONArray.length();
				for (int index = 0; index < i; index++) {
					JSONObject jSONObject = jSONArray.getJSONObject(index);
					String file = jSONObject.getString("file");
					String quality = jSONObject.getString("label");
					// Takes the first digits of the label, so "720p" gives 720. The default is
					// 480.
					int resolution = Integer.parseInt(RegexUtils.findMatch(quality, "\\d+", "480"));
					boolean isHttpLink = false;
					if (file.length() > 0 && StringsKt.startsWith(file, "http", false)) {
						isHttpLink = true;
					}

					if (isHttpLink) {
						String label = "[" + getSource().getAnimeSourceCode() + "][DR]";
						LinkPlay linkPlay = new LinkPlay(file, label, resolution, 0, null, null, false, null, null, null, null, false, false, null, null, false, 65528, null);
						linkPlay.prepare();
						if (linkPlay.getScore() > 10) {
							arrayList.add(linkPlay);
						}
					}

				}

				emitter.onNext(arrayList);
			} else if (RegexUtils.findGroup(decodedString2, "file[^\"]+\"(http[^\"]+)", 1, "").length() > 0) {
				String file2 = RegexUtils.findGroup(decodedString2, "file[^\"]+\"(http[^\"]+)", 1, "");
				if (file2.length() > 0 && StringsKt.contains(file2, "m3u8", false)) {
					extractHlsLinks(file2, referer, emitter);
				}

			}

		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public final void parseLinkServers(String url, String referer, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
		String dataVideo;
		String page;
		try {
			page = ResponseBodies.bodyString(KickassAnimeApi.INSTANCE.getService().getPage(url, referer));
			Iterator iterator = Jsoup.parse(page).select("li.linkserver").iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String attr = element.attr("data-video");
				// Protocol-relative links get an https scheme
				dataVideo = new Regex("^\\/\\/").replace(attr, "https://");
				if (StringsKt.startsWith(dataVideo, "http", false)) {
					String host = RegexUtils.getHost(dataVideo);
					String label = "[" + getSource().getAnimeSourceCode() + "][" + host + "]";
					emitter.onNext(CollectionsKt.listOf(new LinkPlay(dataVideo, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public AnimeSource getSource() {
		return AnimeSource.KICKASSANIME;
	}

	@Override
	public boolean isSameTitle(Anime rawAnime, Anime anime) {
		boolean superResult = super.isSameTitle(rawAnime, anime);
		String rawTitle = StringsKt.replace(rawAnime.getTitle(), " ", "", false);
		Locale locale = Locale.ROOT;
		rawTitle = rawTitle.toLowerCase(locale);
		String animeTitle = StringsKt.replace(anime.getTitle(), " ", "", false);
		animeTitle = animeTitle.toLowerCase(locale);
		return superResult | rawTitle.equals(animeTitle);
	}

	@Override
	public Anime fetchDetails(Anime anime) {
		return anime;
	}

	/**
	 * Runs parseLinks for each non-empty server URL, with the episode page as the referer.
	 * parseLinks catches its own errors, so one failing server does not stop the rest.
	 */
	@Override
	public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			KickassAnimeApi companion = KickassAnimeApi.INSTANCE;
			JSONArray jSONArray = new JSONObject(ResponseBodies.bodyString(companion.getService().getServers(episode.getUrl(), episode.getParams()))).getJSONArray("servers");
			int i = jSONArray.length();
			for (int i2 = 0; i2 < i; i2++) {
				String server = jSONArray.getString(i2);
				Logger.debug("LINKS", String.valueOf(server));
				boolean hasServer = true;
				if (server.length() <= 0) {
					hasServer = false;
				}

				if (hasServer) {
					parseLinks(server, episode.getParams(), anime.isDub(), emitter);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

}
