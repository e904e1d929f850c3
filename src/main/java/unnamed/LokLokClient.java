/*
 * Lazily builds one shared Retrofit client for the source whose base URL comes from AnimeSource,
 * and declares its search, detail and player endpoints. Requests pass through the header
 * interceptor (given the base URL and a fixed okhttp string), then the cookie interceptor and a
 * silent logging interceptor. Gson conversion and the RxJava 2 adapter are registered. Each
 * endpoint sends the same fixed header set, plus deviceId and currentTime headers and an areaCode
 * query given per call. DefaultImpls fills in currentTime and areaCode when their mask bits are
 * set.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import xyz.valroto.animefree.api.AnimeSource;

public final class LokLokClient {
    public static LokLokApi api;

    public static final LokLokClient instance = new LokLokClient();

    /**
     * Not final, so it can be reassigned. getApi reads it only while building the client, so a
     * change after the first call has no effect.
     */
    public static String baseUrl = AnimeSource.LOKLOK.getUrl();

    /**
     * synchronized so the first build happens once; every later call returns the cached instance.
     */
    public final synchronized LokLokApi getApi() {
        if (api == null) {
            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Passes a fixed string in the position where AnimepaheClient passes its generated
            // user agent.
            clientBuilder.addInterceptor(new HeaderInterceptor(baseUrl, "okhttp/4.10.0"));
            clientBuilder.addInterceptor(new CookieInterceptor(baseUrl));
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the interceptor in the chain but logs nothing.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            clientBuilder.addInterceptor(loggingInterceptor);
            // The trailing slash lets Retrofit resolve the relative cms/ and lokchat/ paths under
            // the base.
            final Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl + "/")
                    .addConverterFactory(ConverterFactories.gson())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(clientBuilder.build())
                    .build();
            api = retrofit.create(LokLokApi.class);
        }
        final LokLokApi current = api;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
        }
        return current;
    }

    public interface LokLokApi {
        /**
         * The body is converted by the registered converter. The fixed headers are identical on
         * all three endpoints, so a change to one set must be copied to the others.
         */
        @POST("cms/app/search/v2/searchWithKeyWord")
        @Headers({
                "Content-Type: application/json; charset=UTF-8",
                "clientType: android_folas",
                "lang: en",
                "timezone: GMT+07:00",
                "mcc: 000",
                "versionCode: 45",
                "keke: false",
        })
        Call<JSONObject> search(@Body JSONObject payload, @Header("deviceId") String did, @Header("currentTime") String currentTime, @Query("areaCode") String areaCode);

        /**
         * category=1 is fixed in the path, and the item id goes in as a query parameter.
         */
        @GET("lokchat/movieDrama/get?category=1")
        @Headers({
                "Content-Type: application/json; charset=UTF-8",
                "clientType: android_folas",
                "lang: en",
                "timezone: GMT+07:00",
                "mcc: 000",
                "versionCode: 45",
                "keke: false",
        })
        Call<JSONObject> detail(@Query("id") String id, @Header("deviceId") String did, @Header("currentTime") String currentTime, @Query("areaCode") String areaCode);

        /**
         * A stream is selected by content id, episode id and the requested definition, with
         * category=1 fixed.
         */
        @GET("lokchat/media/previewInfo?category=1")
        @Headers({
                "Content-Type: application/json; charset=UTF-8",
                "clientType: android_folas",
                "lang: en",
                "timezone: GMT+07:00",
                "mcc: 000",
                "versionCode: 45",
                "keke: false",
        })
        Call<JSONObject> player(
                @Query("contentId") String contentId,
                @Query("episodeId") String episodeId,
                @Query("definition") String def,
                @Header("deviceId") String did,
                @Header("currentTime") String currentTime,
                @Query("areaCode") String areaCode
        );

        // Omitted arguments default to the current time and the device's area code.
        final class DefaultImpls {
            /**
             * Mask bits follow the parameters after api: id is 1, did 2, currentTime 4 and
             * areaCode 8. For example, mask 12 fills in both the time and the area code, while
             * mask 4 fills in only the time and keeps the given areaCode. Bits 1 and 2 are
             * ignored.
             */
            public static Call detail$default(
                    LokLokApi api,
                    String id,
                    String did,
                    String currentTime,
                    String areaCode,
                    int mask,
                    Object handler
            ) {
                // Any non-null handler throws, so callers must pass null.
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: detail");
                }
                return api.detail(
                        id,
                        did,
                        (mask & 4) != 0 ? String.valueOf(System.currentTimeMillis()) : currentTime,
                        (mask & 8) != 0 ? AreaCodeProvider.getAreaCode() : areaCode
                );
            }

            /**
             * Here currentTime is the fifth parameter (bit 0x10) and areaCode the sixth (bit
             * 0x20). For example, mask 0x30 (48) fills in both, and mask 0x10 fills in only the
             * time. The bits for contentId, episodeId, def and did are ignored.
             */
            public static Call player$default(
                    LokLokApi api,
                    String contentId,
                    String episodeId,
                    String def,
                    String did,
                    String currentTime,
                    String areaCode,
                    int mask,
                    Object handler
            ) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: player");
                }
                return api.player(
                        contentId,
                        episodeId,
                        def,
                        did,
                        (mask & 0x10) != 0 ? String.valueOf(System.currentTimeMillis()) : currentTime,
                        (mask & 0x20) != 0 ? AreaCodeProvider.getAreaCode() : areaCode
                );
            }

            /**
             * Uses the same layout as detail: payload 1, did 2, currentTime 4, areaCode 8. Only
             * bits 4 and 8 change anything, so payload and did are always passed as given.
             */
            public static Call search$default(
                    LokLokApi api,
                    JSONObject payload,
                    String did,
                    String currentTime,
                    String areaCode,
                    int mask,
                    Object handler
            ) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: search");
                }
                return api.search(
                        payload,
                        did,
                        (mask & 4) != 0 ? String.valueOf(System.currentTimeMillis()) : currentTime,
                        (mask & 8) != 0 ? AreaCodeProvider.getAreaCode() : areaCode
                );
            }
        }
    }
}
