package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Keeps one id per install in a file named INSTALLATION_UUID in the app's files directory.
 */
public class InstallationIdStore {

    /**
     * Returns the id stored in the app's files directory, creating and storing a random UUID on first use.
     *
     * @return the installation id, or null if it could not be read or written
     */
    public synchronized static String getInstallationId(Context context) {
        // The class-level lock stops concurrent first calls from each writing a different id.
        File installation = new File(context.getFilesDir(), "INSTALLATION_UUID");
        try {

                if (!installation.exists()) {
                    String id = UUID.randomUUID().toString();
                    writeInstallationId(installation, id);
                    return id;
                }

            return readInstallationId(installation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readInstallationId(File file) throws IOException {
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            // Reads the whole file. The default charset is used here and in writeInstallationId, so
            // the two match.
            byte[] bytes = new byte[(int) input.length()];
            input.readFully(bytes);
            return new String(bytes);
        }
    }

    public static void writeInstallationId(File file, String id) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes());
        }
    }
}
