// Stand-in for AdFly's downloader (com.adfly.sdk is not served): a GET whose body is the response stream.
package unnamed;

import java.util.concurrent.Callable;

public class Downloader {
    public static Callable<AdHttpClient.Response> download(String url) {
        return () -> AdHttpClient.open(url, null);
    }
}
