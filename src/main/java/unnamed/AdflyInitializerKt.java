/*
 * Builds the SDK initialization request and posts it. The call returns a handle for the request,
 * and the InitResponse parsed from the reply goes to the callback.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

import xyz.valroto.animefree.utils.AppConfig;

public class AdflyInitializerKt {
    public static RequestHandle initSdk(String appKey, String appSecret, String deviceId, ResponseCallback<InitResponse> callback) {
        ApiRequest request = new ApiRequest(AppConfig.serverUrl("https://api.adfly.global/api/ig/sdk/init"));
        request.addParam("appKey", appKey);
        // The nonce and the millisecond timestamp are generated again on every call, so repeated
        // calls send different parameters.
        request.addParam("nonce", Nonces.random(6));
        request.addParam("timestamp", System.currentTimeMillis());
        request.addParam("deviceId", deviceId);
        request.addParam("sdkVersion", "2.1");
        // The device id is sent a second time, as the advertiser id.
        request.addParam("advertiserId", deviceId);
        request.addParam("os", "android_" + Build.VERSION.RELEASE);
        request.addParam("language", Locale.getDefault().getLanguage());
        // The app secret goes to the post call as its own argument and is not among the request
        // params.
        return AdHttpClient.post(request.getUrl(), request.getParams(), appSecret, new ResponseParser<>(InitResponse.class), callback);
    }
}
