/*
 * Downloads a subtitle into the app cache as an RxJava source. On subscribe it fetches subtitleUrl
 * with an optional Referer, follows one 301, 302 or 303 redirect by hand, and streams the body
 * into cache/sub/<url hash>.srt. It then emits that File and completes. On an IOException nothing
 * is emitted, but onComplete is still called, so subscribers see an empty stream rather than an
 * error.
 */
package unnamed;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SubtitleDownloader implements ObservableOnSubscribe<File> {
    public String subtitleUrl;
    public Context context;
    public String referer;

    public SubtitleDownloader(Context context, String subtitleUrl, String referer) {
        this.subtitleUrl = subtitleUrl;
        // Only the application context is stored, so an activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.referer = referer;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) {
        try {
            // The file name comes from the URL's hashCode, so repeat downloads of the same URL
            // overwrite the same file.
            File file = getSubtitleFile(subtitleUrl);
            HttpURLConnection urlConnection =
                    (HttpURLConnection) new URL(subtitleUrl).openConnection();
            if (referer != null && !referer.isEmpty()) {
                urlConnection.setRequestProperty("Referer", referer);
            }

            // getResponseCode sends the request and reads the status line.
            int statusCode = urlConnection.getResponseCode();
            boolean redirect = false;

            if (statusCode != HttpURLConnection.HTTP_OK) {
                if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }

            // Follows only a single hop, and the new request carries no Referer. A missing
            // Location header makes new URL throw MalformedURLException, which the IOException
            // catch handles.
            if (redirect) {
                String newUrl = urlConnection.getHeaderField("Location");
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
            }

            try (InputStream inputStream = urlConnection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(file)) {
                int read;
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1, which ends the stream.
                while ((read = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.flush();
            } finally {
                // Disconnects in finally, so the connection is released even when copying fails.
                urlConnection.disconnect();
            }
            emitter.onNext(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs on both the success path and the IOException path.
        emitter.onComplete();
    }

    /**
     * Creates the cache subdirectory on demand. The result of mkdirs is not checked.
     */
    public final File getSubtitleDir() {
        File file = new File(context.getCacheDir(), "sub");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public final File getSubtitleFile(String subtitleUrl) {
        return new File(getSubtitleDir(), subtitleUrl.hashCode() + ".srt");
    }
}
