package unnamed;

import com.google.gson.JsonObject;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds one client for the fixed geo-IP host, built on the first getApi call.
 */
public final class IpGeoApiProvider {
    public static IpGeoApi cachedApi;
    public static final IpGeoApiProvider INSTANCE = new IpGeoApiProvider();

    public interface IpGeoApi {
        @GetRequest("/geoip")
        ReactiveSource<JsonObject> getGeoIp();
    }

    /**
     * Synchronized so only one client is built. Unlike AnimeApiProvider, it adds a Gson converter
     * for JsonObject replies and has no host or cookie interceptors.
     */
    public final synchronized IpGeoApi getApi() {
        IpGeoApi api;
        if (cachedApi == null) {
            HttpClient.Builder builder = new HttpClient.Builder();
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(null, 1, null);
            // Logging is attached but set to NONE.
            httpLoggingInterceptor.c(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(httpLoggingInterceptor);
            Object created = new RestClient.Builder().baseUrl("https://ip.seeip.org").addConverter(GsonConverters.create()).addCallAdapter(RxCallAdapters.create()).client(builder.build()).build().create(IpGeoApi.class);
            Preconditions.checkValueNotNull(created, "Builder()\n              …).create(Api::class.java)");
            cachedApi = (IpGeoApi) created;
        }
        api = cachedApi;
        if (api == null) {
            Preconditions.throwUninitialized("api");
        }
        return api;
    }
}
