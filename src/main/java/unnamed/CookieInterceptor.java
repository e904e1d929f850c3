/*
 * Persists cookies from responses. Whenever a response carries Set-Cookie headers, this OkHttp
 * interceptor merges every name=value piece into the cookie string stored in Prefs under prefName
 * and writes the merged string back. loadCookies parses that stored string by the same rules, so
 * old and new cookies share one format.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {

    /**
     * Prefs key under which the merged cookie string is read and written.
     */
    public String prefName;

    public CookieInterceptor(String prefName) {
        this.prefName = prefName;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.headers("Set-Cookie").size() > 0) {
                HashMap<String, String> cooks = loadCookies();
                for (String strCook : response.headers("Set-Cookie")) {
                    // Attributes are stored like cookies. "sid=abc; Path=/" yields sid→abc and "
                    // Path"→"/", leading space included. A piece with no = gets an empty value. A
                    // value that contains = splits into three parts and is dropped.
                    for (String cook : strCook.split(";")) {
                        String[] arrCook = cook.split("\\=");
                        if (arrCook.length == 1) {
                            cooks.put(arrCook[0], "");
                        } else if (arrCook.length == 2) {
                            cooks.put(arrCook[0], arrCook[1]);
                        }
                    }
                }
                // Written as "k=v; " per entry in HashMap order. A newer value replaces a
                // same-named stored one, and insertion order is not kept.
                StringBuilder sb = new StringBuilder();
                for (String k : cooks.keySet().toArray(new String[]{})) {
                    sb.append(k + "=" + cooks.get(k) + "; ");
                }
                String saveCooks = sb.toString();
                Prefs.INSTANCE.save(saveCooks, prefName);
            }
            return response;
        } catch (Exception err) {
            Logger.logException(err);
            Request request = chain.request();
            return chain.proceed(request);
        }
    }

    /**
     * Parses the stored string with the same split rules, and a later duplicate name wins.
     */
    public final HashMap<String, String> loadCookies() {
        HashMap<String, String> cooks = new HashMap<>();
        String cookieStr = Prefs.INSTANCE.load(prefName);
        for (String cook : cookieStr.split(";")) {
            String[] arrCook = cook.split("\\=");
            if (arrCook.length == 1) {
                cooks.put(arrCook[0], "");
            } else if (arrCook.length == 2) {
                cooks.put(arrCook[0], arrCook[1]);
            }
        }
        return cooks;
    }

}
