/*
 * Lazily builds one shared Retrofit client for the source whose base URL comes from AnimeSource,
 * and exposes its endpoints through AnimepaheApi. Each request passes through the header
 * interceptor (given the base URL and a user agent), then the cookie interceptor, then a logging
 * interceptor set to NONE. Responses go through the shared Gson converter, and the RxJava 2
 * adapter is also registered.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

import xyz.valroto.animefree.api.AnimeSource;

public final class AnimepaheClient {
    public static AnimepaheApi api;
    public static final AnimepaheClient instance = new AnimepaheClient();

    /**
     * Both values are computed once, at class load. getUserAgent returns the same string that the
     * header interceptor is given.
     */
    public static final String baseUrl = AnimeSource.ANIMEPAHE.getUrl();
    public static final String userAgent = UserAgents.INSTANCE.getUserAgent(false);

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * synchronized so that concurrent first calls build the client only once; later calls return
     * the cached api. The null check after building throws only if the field is somehow still
     * unset.
     */
    public final synchronized AnimepaheApi getApi() {
        if (api == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new HeaderInterceptor(baseUrl, userAgent));
            clientBuilder.addInterceptor(new CookieInterceptor(baseUrl));
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            clientBuilder.addInterceptor(loggingInterceptor);
            // Retrofit rejects a base URL whose path does not end in a slash. Adding one lets
            // relative paths such as api?m=search resolve under the base.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl + "/")
                    .addConverterFactory(ConverterFactories.gson())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(clientBuilder.build())
                    .build();
            AnimepaheClient.api = retrofit.create(AnimepaheApi.class);
        }
        AnimepaheApi current = AnimepaheClient.api;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
        }
        return current;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public interface AnimepaheApi {
        /**
         * m=search and l=8 are fixed in the path, and q is appended from keyword. Referer is sent
         * per call.
         */
        @Headers({"x-requested-with: XMLHttpRequest"})
        @GET("api?m=search&l=8")
        Call<JSONObject> searchAnime(@Query("q") String keyword, @Header("Referer") String referer);

        /**
         * Lists the episodes of one anime id, one page per call, sorted by episode in ascending
         * order.
         */
        @Headers({"x-requested-with: XMLHttpRequest"})
        @GET("api?m=release&sort=episode_asc")
        Call<JSONObject> fetchEpisodes(@Query("id") String animeId, @Query("page") int page, @Header("Referer") String referer);

        @GET
        Call<ResponseBody> fetchPage(@Url String url, @Header("Referer") String referer);

        /**
         * p is fixed in the path, and the episode argument is sent as the session query parameter.
         */
        @Headers({"x-requested-with: XMLHttpRequest"})
        @GET("api?m=links&p=kwik")
        Call<JSONObject> fetchLinks(@Query("id") String animeId, @Query("session") String episode, @Header("Referer") String referer);

        final class DefaultImpls {
            // Referer defaults to the base url when bit 2 of the mask is set.
            public static Call searchAnime$default(AnimepaheApi api, String keyword, String referer, int mask, Object handler) {
                if (handler != null) {
                    // Any non-null handler throws, so callers must pass null.
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: search");
                }
                return api.searchAnime(keyword, (mask & 2) != 0 ? AnimepaheClient.instance.getBaseUrl() : referer);
            }
        }
    }
}
