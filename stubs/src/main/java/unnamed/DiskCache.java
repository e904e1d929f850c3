// Stand-in for AdFly's disk cache (com.adfly.sdk is not served): files under the app's cache dir,
// named by the MD5 of their url.
package unnamed;

import android.content.Context;

import java.io.File;

public class DiskCache {
    private static DiskCache instance;
    private final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static synchronized DiskCache get(Context context) {
        if (instance == null) {
            instance = new DiskCache(new File(context.getApplicationContext().getCacheDir(), "adfly"));
        }
        return instance;
    }

    public static String keyToFileName(String key) {
        return Hashes.hash(key);
    }

    public File getDirectory() {
        directory.mkdirs();
        return directory;
    }

    /**
     * The cached file for the url, or null when there is none.
     */
    public File getFile(String url) {
        File file = new File(getDirectory(), keyToFileName(url));
        return file.exists() ? file : null;
    }

    /**
     * Moves the file into the cache as the url's entry, replacing an older one.
     */
    public void put(String url, File file) {
        File target = new File(getDirectory(), keyToFileName(url));
        target.delete();
        file.renameTo(target);
    }
}
