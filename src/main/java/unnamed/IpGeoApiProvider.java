/*
 * Lazily creates and caches a Retrofit client for a geo-IP endpoint whose base URL goes through
 * AppConfig.serverUrl. Gson parses each reply into a JsonObject, which is delivered through an
 * RxJava Observable.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import xyz.valroto.animefree.utils.AppConfig;

public final class IpGeoApiProvider {
    public static IpGeoApi cachedApi;
    public static final IpGeoApiProvider INSTANCE = new IpGeoApiProvider();

    public interface IpGeoApi {
        @GET("geoip")
        Observable<JsonObject> getGeoIp();
    }

    /**
     * Synchronized, so concurrent first callers share one instance and later calls return the
     * cached one.
     */
    public final synchronized IpGeoApi getApi() {
        IpGeoApi api;
        if (cachedApi == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(httpLoggingInterceptor);
            // The Gson converter is what allows the JsonObject return type, and the appended slash
            // lets the relative geoip path resolve beneath the base URL.
            cachedApi = new Retrofit.Builder().baseUrl(AppConfig.serverUrl("https://ip.seeip.org") + "/").addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(builder.build()).build().create(IpGeoApi.class);
        }
        api = cachedApi;
        if (api == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
        }
        return api;
    }
}
