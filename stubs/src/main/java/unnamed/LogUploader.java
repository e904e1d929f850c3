// Stand-in for AdFly's log uploader (com.adfly.sdk is not served): there is no log server, so an upload
// request is only counted.
package unnamed;

public class LogUploader {
    public static int uploadRequests;

    public static synchronized void requestUpload() {
        uploadRequests++;
    }

    public interface Storage {
        boolean disableEntry(String key);

        String getDisabledEntry(String key);

        boolean removeEntry(String key);

        boolean enableEntry(String key);
    }
}
