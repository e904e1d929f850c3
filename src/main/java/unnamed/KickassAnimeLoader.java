/*
 * Scrapes an anime site for search results, episode lists and playable links. searchAnime posts a
 * JSON query and parses the array it gets back, and loadEpisodes builds episode ids and urls from
 * the episode list. emitLinks asks for an episode's servers and passes each one to parseLinks.
 * parseLinks handles three page layouts: an inline sources array, a redirect to a server-list or
 * iframe page, or a select of options whose pages carry Base64 link markup. From there the work
 * goes to parseLinkServers, parseIframeLinks, parseBase64Links and extractHlsLinks, each pushing
 * LinkPlay lists to the emitter. Every method catches and logs its own exceptions, so a failure
 * gives empty or partial results and never an error on the emitter.
 */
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

public final class KickassAnimeLoader extends Loader {

	@Override
	public List<Episode> loadEpisodes(Anime anime, String episodeId) {
		List<Episode> episodes = new ArrayList<>();
		try {
			String json = ResponseBodies.bodyString(KickassAnimeApi.INSTANCE.getService().getEpisodes(anime.getSlug(), anime.getUrl()));
			JSONArray results = new JSONObject(json).getJSONArray("result");
			int count = results.length();
			for (int i = 0; i < count; i++) {
				JSONObject result = results.getJSONObject(i);
				String number = result.getString("episode_number");
				String id = "ep-" + number + "-" + result.getString("slug");
				String url = KickassAnimeApi.INSTANCE.getBaseUrl() + '/' + anime.getSlug() + '/' + id;
				episodes.add(new Episode(id, number, url, null, null, false, 0, null, 248, null));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return episodes;
	}

	@Override
	public List<Anime> searchAnime(String keyword, String malId) {
		List<Anime> animes = new ArrayList<>();
		try {
			Locale locale = Locale.ROOT;
			// The keyword is lower-cased with the root locale and JSON-quoted, so One Piece is
			// sent as {"query":"one piece"}.
			String lowerCase = keyword.toLowerCase(locale);
			StringBuilder query = new StringBuilder();
			query.append("{\"query\":");
			query.append(JSONObject.quote(lowerCase));
			query.append("}");
			RequestBody requestBody = RegexUtils.toRequestBody(query.toString(), "application/json");
			KickassAnimeApi api = KickassAnimeApi.INSTANCE;
			String json = ResponseBodies.bodyString(api.getService().search(requestBody, api.getBaseUrl()));
			animes.addAll(parseAnimeList(json));
			// The retry runs only when the first search parsed to an empty list, so one piece is
			// sent again as onepiece. Results from both requests go into the same list.
			if (animes.isEmpty()) {
				// Retry with the spaces removed from the keyword
				KickassAnimeApi.Service service = api.getService();
				StringBuilder retryQuery = new StringBuilder();
				retryQuery.append("{\"query\":");
				String noSpaces = StringsKt.replace(keyword, " ", "", false);
				String lowerCase2 = noSpaces.toLowerCase(locale);
				retryQuery.append(JSONObject.quote(lowerCase2));
				retryQuery.append("}");
				RequestBody requestBody2 = RegexUtils.toRequestBody(retryQuery.toString(), "application/json");
				json = ResponseBodies.bodyString(service.search(requestBody2, api.getBaseUrl()));
				animes.addAll(parseAnimeList(json));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return animes;
	}

	/**
	 * Expects a top-level JSON array. Each item needs slug, title, title_en, start_date and type;
	 * a missing key stops parsing and keeps the items read so far.
	 */
	public final List<Anime> parseAnimeList(String json) {
		List<Anime> animes = new ArrayList<>();
		try {
			Logger.debug("KICKASSANIME", json);
			JSONArray items = new JSONArray(json);
			int count = items.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = items.getJSONObject(i);
				String slug = item.getString("slug");
				String rawTitle = item.getString("title");
				String englishTitle = item.getString("title_en");
				String startDate = item.getString("start_date");
				// year is the first run of four digits in start_date, for example 2019 from
				// 2019-04-06.
				String year = RegexUtils.findMatch(startDate, "\\d{4}", "");
				String url = KickassAnimeApi.INSTANCE.getBaseUrl() + '/' + slug;
				String lowerTitle = rawTitle.toLowerCase(Locale.ROOT);
				// A title that contains dub, in any letter case, marks the entry as dubbed.
				boolean isDub = StringsKt.contains(lowerTitle, "dub", false);
				// Title without any parenthesised part
				String title = StringsKt.trim(new Regex("\\(.+\\)").replace(rawTitle, "")).toString();
				// Any type other than exactly tv, such as movie or ova, is flagged as a movie.
				boolean isMovie = !"tv".equals(item.getString("type"));
				animes.add(new Anime(url, title, "", isMovie, "", null, 0, null, null, null, null, year, null, false, null, null, slug, null, null, null, null, null, getSource(), 0, null, englishTitle, isDub, 0, null, 431945696, null));
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return animes;
	}

	/**
	 * Fetches an HLS master playlist and collects one link per variant stream. The pattern takes
	 * the height from RESOLUTION and the URI from the next line, so RESOLUTION=1280x720 followed
	 * by 720/index.m3u8 gives resolution 720 and that URI resolved against url.
	 */
	public final void extractHlsLinks(String url, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			List<LinkPlay> links = new ArrayList<>();
			ResponseBody response = KickassAnimeApi.INSTANCE.getService().getPage(url, referer).execute().body();
			String body = response.string();
			Matcher matcherM3u8 = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(body);
			while (matcherM3u8.find()) {
				String height = matcherM3u8.group(1);
				int resolution = Integer.parseInt(height);
				// A relative variant URI is resolved against the playlist's url
				String file = HttpUrl.get(url).resolve(matcherM3u8.group(2)).toString();
				String label = "[" + getSource().getAnimeSourceCode() + "][HLS]";
				links.add(new LinkPlay(file, label, resolution, 0, null, referer, false, null, null, null, null, false, false, null, null, false, 65496, null));
			}
			// An empty list is still emitted when no variant line matches; an exception before
			// this point emits nothing.
			emitter.onNext(links);
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public final void parseLinks(String url, String referer, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			ResponseBody response = KickassAnimeApi.INSTANCE.getService().getPage(url, referer).execute().body();
			String body = response.string();
			// This first branch applies when the page holds a sources array. Each entry's src is
			// emitted alone, as a single-item list.
			String sources = RegexUtils.findGroup(body, "sources.+(\\[.+\\])", 1, "");
			if (sources.length() > 0) {
				JSONArray sourceArray = new JSONArray(sources);
				int count = sourceArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject source = sourceArray.getJSONObject(i);
					String src = source.getString("src");
					// Two known substrings in src map to fixed server names; any other src is
					// labelled with its host.
					String server = StringsKt.contains(src, "Sapphire-Duck", false) ? "Sapphire"
							: StringsKt.contains(src, "pink-bird-v2", false) ? "Pink" : RegexUtils.getHost(src);

					String label = "[" + getSource().getAnimeSourceCode() + "][" + server + "]";
					emitter.onNext(CollectionsKt.listOf(
						new LinkPlay(src, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
				}
			} else if (RegexUtils.findMatch(body, "window\\.location.+(http[^']+)", "").length() > 0) {
				body = RegexUtils.findGroup(body, "window\\.location.+(http[^']+)", 1, "");
				if (StringsKt.contains(body, "streaming.php", false)) {
					parseLinkServers(body, url, isDub, emitter);
				} else {
					parseIframeLinks(body, url, emitter);
				}
			} else {
				// Each option points to a page that carries its links Base64-encoded
				Iterator<Element> iterator = Jsoup.parse(body).select("select#location").select("option").iterator();
				while (iterator.hasNext()) {
					Element option = iterator.next();
					List<LinkPlay> links = new ArrayList<>();
					String linkSource = option.attr("value");
					ResponseBody linkResponse = KickassAnimeApi.INSTANCE.getService().getPage(linkSource, url).execute().body();
					String linkBody = linkResponse.string();
					// The encoded payload is the third group: the text inside the quotes of a
					// Base64.decode( or atob( call.
					byte[] bytes = Base64.decode(RegexUtils.findGroup(linkBody, "(Base64\\.decode|atob)\\((\"|')([^'\"]+)", 3, ""), 0);
					String decoded = new String(bytes, Charsets.UTF_8);
					Matcher matcher = Pattern.compile("<a[^><]+href=\"(http[^\"]+)[^<]+<\\/a>").matcher(decoded);
					while (matcher.find()) {
						String anchor = matcher.group();
						// The resolution comes from the first tag from 144p to 1080p in the anchor
						// markup, so an anchor reading 720p gives 720; with no such tag it is 480.
						int resolution = Integer.parseInt(RegexUtils.findGroup(anchor, "(144|240|360|480|720|1080)p", 1, "480"));
						String file = matcher.group(1);
						String label = "[" + getSource().getAnimeSourceCode() + "][DR]";
						LinkPlay linkPlay = new LinkPlay(file, label, resolution, 0, null, null, false, null, null, null, null, false, false, null, null, false, 65528, null);
						linkPlay.prepare();
						// Only links whose score after prepare is above 10 are kept. Each option
						// still emits its list, even when the list is empty.
						if (linkPlay.getScore() > 10) {
							links.add(linkPlay);
						}
					}
					emitter.onNext(links);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Follows the page's first iframe if it has one; otherwise it parses the page itself when it
	 * contains Base64.decode. If neither is found, nothing is emitted.
	 */
	public final void parseIframeLinks(String url, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			KickassAnimeApi api = KickassAnimeApi.INSTANCE;
			ResponseBody response = api.getService().getPage(url, referer).execute().body();
			String body = response.string();
			Element document = Jsoup.parse(body);
			String base = RegexUtils.findMatch(url, "https?:\\/\\/[^?]+\\/", "");
			if (document.selectFirst("iframe") != null) {
				String iframeUrl = HttpUrl.get(base).resolve(document.selectFirst("iframe").attr("src")).toString();
				ResponseBody iframeResponse = api.getService().getPage(iframeUrl, url).execute().body();
				parseBase64Links(iframeResponse.string(), iframeUrl, emitter);
			} else if (StringsKt.contains(body, "Base64.decode", false)) {
				parseBase64Links(body, url, emitter);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Decodes every Base64.decode("...") payload in the html and joins the results in order. It
	 * then tries three shapes in turn on the joined text: a source tag pointing to an m3u8, a
	 * sources array, or a file entry with an http url.
	 */
	public final void parseBase64Links(String html, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			Matcher matcher = Pattern.compile("Base64\\.decode\\(\"([^\"]+)").matcher(html);
			StringBuilder decodedLinkString = new StringBuilder();
			while (matcher.find()) {
				byte[] bytes = Base64.decode(matcher.group(1), 0);
				String decodedString = new String(bytes, Charsets.UTF_8);
				decodedLinkString.append(decodedString);
			}
			String decoded = decodedLinkString.toString();
			String src = RegexUtils.findGroup(decoded, "<source.+src=\"([^\"]+)", 1, "");
			if (src.length() > 0 && StringsKt.contains(src, "m3u8", false)) {
				extractHlsLinks(src, referer, emitter);
			} else if ((RegexUtils.findGroup(decoded, "sources.+(\\[.+\\])", 1, "")).length() > 0) {
				String sources = RegexUtils.findGroup(decoded, "sources.+(\\[.+\\])", 1, "");
				// Quote the keys so the array parses as JSON
				String json = StringsKt.replace(StringsKt.replace(sources, "file:", "\"file\":", false), "label:", "\"label\":", false);
				// The key replacements turn [{file:"u",label:"720p"}] into
				// [{"file":"u","label":"720p"}].
				JSONArray sourceArray = new JSONArray(json);
				List<LinkPlay> links = new ArrayList<>();
				int count = sourceArray.length();
				for (int index = 0; index < count; index++) {
					JSONObject source = sourceArray.getJSONObject(index);
					String file = source.getString("file");
					String quality = source.getString("label");
					// The first run of digits in the label gives the resolution, so 720p yields
					// 720; a label with no digits falls back to 480.
					int resolution = Integer.parseInt(RegexUtils.findMatch(quality, "\\d+", "480"));
					boolean isHttpLink = false;
					// Entries whose file is empty or does not start with http are skipped.
					if (file.length() > 0 && StringsKt.startsWith(file, "http", false)) {
						isHttpLink = true;
					}

					if (isHttpLink) {
						String label = "[" + getSource().getAnimeSourceCode() + "][DR]";
						LinkPlay linkPlay = new LinkPlay(file, label, resolution, 0, null, null, false, null, null, null, null, false, false, null, null, false, 65528, null);
						linkPlay.prepare();
						if (linkPlay.getScore() > 10) {
							links.add(linkPlay);
						}
					}

				}

				emitter.onNext(links);
			} else if (RegexUtils.findGroup(decoded, "file[^\"]+\"(http[^\"]+)", 1, "").length() > 0) {
				String file = RegexUtils.findGroup(decoded, "file[^\"]+\"(http[^\"]+)", 1, "");
				// A file url without m3u8 is ignored, so this branch can emit nothing.
				if (file.length() > 0 && StringsKt.contains(file, "m3u8", false)) {
					extractHlsLinks(file, referer, emitter);
				}

			}

		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Emits each li.linkserver's data-video url on its own. An entry that still does not start
	 * with http after the scheme fix is skipped.
	 */
	public final void parseLinkServers(String url, String referer, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			String page = ResponseBodies.bodyString(KickassAnimeApi.INSTANCE.getService().getPage(url, referer));
			Iterator<Element> iterator = Jsoup.parse(page).select("li.linkserver").iterator();
			while (iterator.hasNext()) {
				Element element = iterator.next();
				String dataVideo = element.attr("data-video");
				// Protocol-relative links get an https scheme
				String videoUrl = new Regex("^\\/\\/").replace(dataVideo, "https://");
				if (StringsKt.startsWith(videoUrl, "http", false)) {
					String host = RegexUtils.getHost(videoUrl);
					String label = "[" + getSource().getAnimeSourceCode() + "][" + host + "]";
					emitter.onNext(CollectionsKt.listOf(new LinkPlay(videoUrl, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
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
		// Widens the inherited check: two titles also match when they are equal after removing
		// spaces and lower-casing, so One Piece matches onepiece.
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
		// Returns the anime as it was passed in; no extra details are fetched.
		return anime;
	}

	@Override
	public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
		try {
			KickassAnimeApi api = KickassAnimeApi.INSTANCE;
			JSONArray servers = new JSONObject(ResponseBodies.bodyString(api.getService().getServers(episode.getUrl(), episode.getParams()))).getJSONArray("servers");
			int count = servers.length();
			for (int i = 0; i < count; i++) {
				String server = servers.getString(i);
				Logger.debug("LINKS", server);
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
