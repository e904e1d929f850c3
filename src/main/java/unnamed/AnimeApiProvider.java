package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

import xyz.valroto.animefree.api.AnimeSource;

/**
 * Holds one Api for the base URL, built on the first getApi call and reused afterwards.
 */
public final class AnimeApiProvider {
    public static Api cachedApi;
    public static final AnimeApiProvider INSTANCE = new AnimeApiProvider();
    /**
     * Read once when the class loads; later changes to the source URL are not seen.
     */
    public static final String baseUrl = AnimeSource.ANIMEHAY.getUrl();

    public interface Api {
        @GetRequest
        ApiCall<ResponseContent> fetchHome(@UrlParam String url);

        @GetRequest
        ApiCall<ResponseContent> fetchPage(@UrlParam String url, @HeaderParam("Referer") String referer);

        @GetRequest
        ReactiveSource<ResponseContent> fetchPageRx(@UrlParam String url, @HeaderParam("Referer") String referer);

        @GetRequest("/tim-kiem/{keyword}.html")
        ApiCall<ResponseContent> search(@PathParam("keyword") String keyword, @HeaderParam("Referer") String referer);

        public static final class SearchDefaults {
            // Bit 2 of the mask means the referer was omitted and the base URL is used instead.
            public static ApiCall search(Api api, String keyword, String referer, int mask, Object marker) {
                // Only a null marker is accepted; any other value throws.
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
     * Synchronized so that concurrent first calls build only one client.
     */
    public final synchronized Api getApi() {
        Api api;
        if (cachedApi == null) {
            HttpClient.Builder builder = HttpClients.newBuilder();
            // Host and cookie interceptors come first, so logging sees requests after they have
            // run.
            builder.addInterceptor(new HostInterceptor(baseUrl, false));
            builder.addInterceptor(new CookieInterceptor(baseUrl));
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(null, 1, null);
            // Logging is attached but set to NONE, so nothing is logged.
            httpLoggingInterceptor.c(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(httpLoggingInterceptor);
            Object created = new RestClient.Builder().baseUrl(baseUrl).addCallAdapter(RxCallAdapters.create()).client(builder.build()).build().create(Api.class);
            Preconditions.checkValueNotNull(created, "Builder()\n              …).create(Api::class.java)");
            cachedApi = (Api) created;
        }
        api = cachedApi;
        if (api == null) {
            Preconditions.throwUninitialized("api");
        }
        return api;
    }
}
