/*
 * Lazily builds and caches one Retrofit interface for the site whose base URL comes from
 * AnimeSource.ANIMEHAY. OkHttp interceptors on that client add headers and cookies for that host.
 * Callers get the shared instance from getApi and then make plain or RxJava calls: pages are
 * fetched by absolute URL with a Referer header, and searches go by keyword relative to the base
 * URL. SearchDefaults fills in the base URL as the referer when the mask says none was given.
 */
package unnamed;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Url;

import xyz.valroto.animefree.api.AnimeSource;

public final class AnimeApiProvider {
    /**
     * Assigned only inside the synchronized getApi in the code shown here; it stays null until the
     * first call.
     */
    public static Api cachedApi;
    public static final AnimeApiProvider INSTANCE = new AnimeApiProvider();
    public static final String baseUrl = AnimeSource.ANIMEHAY.getUrl();

    public interface Api {
        @GET
        Call<ResponseBody> fetchHome(@Url String url);

        @GET
        Call<ResponseBody> fetchPage(@Url String url, @Header("Referer") String referer);

        @GET
        Observable<ResponseBody> fetchPageRx(@Url String url, @Header("Referer") String referer);

        /**
         * The keyword is placed into the path, so the keyword naruto requests tim-kiem/naruto.html
         * under the base URL.
         */
        @GET("tim-kiem/{keyword}.html")
        Call<ResponseBody> search(@Path("keyword") String keyword, @Header("Referer") String referer);

        public static final class SearchDefaults {
            // Bit 2 of the mask means the referer was omitted and the base URL is used instead.
            public static Call search(Api api, String keyword, String referer, int mask, Object marker) {
                // A non-null marker is rejected before the mask is looked at.
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: search");
                } else if ((mask & 2) != 0) {
                    referer = AnimeApiProvider.INSTANCE.getBaseUrl();
                }
                return api.search(keyword, referer);
            }
        }
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Synchronized, so concurrent first callers build only one client and every later call reuses
     * cachedApi.
     */
    public final synchronized Api getApi() {
        Api api;
        if (cachedApi == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor(baseUrl, false));
            builder.addInterceptor(new CookieInterceptor(baseUrl));
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the logging interceptor in the chain without logging anything.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(httpLoggingInterceptor);
            // The trailing slash lets relative paths such as the search path resolve beneath the
            // base URL instead of replacing its last segment.
            cachedApi = new Retrofit.Builder().baseUrl(baseUrl + "/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(builder.build()).build().create(Api.class);
        }
        api = cachedApi;
        // cachedApi was assigned above whenever it was null, so this check only guards against a
        // null result from create.
        if (api == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
        }
        return api;
    }
}
