// Stand-in for AdFly's stream saver (com.adfly.sdk is not served): copies the stream into the file and closes it.
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class StreamSaver {
    public static Callable<File> save(InputStream in, String path) {
        return () -> {
            File file = new File(path);
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file;
        };
    }
}
