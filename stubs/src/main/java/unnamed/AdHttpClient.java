// Stand-in for AdFly's HTTP client (com.adfly.sdk is not served): form posts and gets over
// HttpURLConnection on a background thread. A 200 answer is parsed and handed to the callback on the
// main thread, anything else reaches onFailure there; a cancelled request gets no answer. The secret
// (the SDK's signing key) is not used.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * post url-encodes each parameter as key=value joined by '&', while get sends no form; both go
 * through send, which runs on a shared cached thread pool and keeps its Future in the handle.
 * Every answer, fail's included, is checked for cancellation only when it runs on the main looper,
 * so a cancel made before then still drops it. open reads the error stream for codes from 400 up.
 */
public class AdHttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> RequestHandle post(String url, Map<String, Object> params, String secret,
                                         ResponseParser<T> parser, ResponseCallback<T> callback) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(encode(param.getKey())).append('=').append(encode(String.valueOf(param.getValue())));
        }
        return send(url, form.toString(), parser, callback);
    }

    public static <T> RequestHandle get(String url, ResponseParser<T> parser, ResponseCallback<T> callback) {
        return send(url, null, parser, callback);
    }

    /**
     * Answers onFailure on the main thread without a request.
     */
    public static <T> RequestHandle fail(int code, String message, ResponseCallback<T> callback) {
        RequestHandle handle = new RequestHandle();
        deliver(handle, () -> callback.onFailure(code, message, null));
        return handle;
    }

    /**
     * Opens the url (posting the form when there is one); the body is the response stream.
     */
    public static Response open(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Response response = new Response();
        response.code = connection.getResponseCode();
        response.body = response.code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        return response;
    }

    private static <T> RequestHandle send(String url, String form, ResponseParser<T> parser, ResponseCallback<T> callback) {
        RequestHandle handle = new RequestHandle();
        handle.future = EXECUTOR.submit(() -> {
            try {
                Response response = open(url, form);
                String body = read(response.body);
                if (response.code != HttpURLConnection.HTTP_OK) {
                    deliver(handle, () -> callback.onFailure(response.code, "HTTP " + response.code, body));
                } else {
                    T result = parser.parse(body);
                    deliver(handle, () -> callback.onSuccess(result));
                }
            } catch (Exception e) {
                deliver(handle, () -> callback.onFailure(-1, String.valueOf(e), url));
            }
        });
        return handle;
    }

    private static void deliver(DataRequest request, Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!request.isCancelled()) answer.run();
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Response {
        public int code;
        public InputStream body;
    }
}
