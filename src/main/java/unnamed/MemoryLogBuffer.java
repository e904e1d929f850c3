/*
 * Keeps log text in memory. Lines collect in a StringBuffer, and a flush turns the buffered text
 * into an active entry keyed by time and length. Through the LogUploader.Storage methods, entries
 * move between the active and disabled tables with disableEntry and enableEntry, and removeEntry
 * deletes only from the active table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MemoryLogBuffer implements LogUploader.Storage {
    public StringBuffer buffer = new StringBuffer();
    public Hashtable<String, String> activeEntries = new Hashtable<>();
    public Hashtable<String, String> disabledEntries = new Hashtable<>();

    /**
     * Returns a snapshot list of active keys in whatever order the Hashtable yields them.
     */
    public List<String> listActiveKeys() {
        List<String> activeKeys = new ArrayList<>();
        Enumeration<String> keys = this.activeEntries.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            activeKeys.add(key);
        }
        return activeKeys;
    }

    @Override
    public boolean disableEntry(String key) {
        // Returns false when the key is not active, including when it is already disabled.
        String removed = this.activeEntries.remove(key);
        if (removed == null) {
            return false;
        }
        this.disabledEntries.put(key, removed);
        return true;
    }

    @Override
    public String getDisabledEntry(String key) {
        return this.disabledEntries.get(key);
    }

    @Override
    public boolean removeEntry(String key) {
        // Disabled entries are left alone, so removing a disabled key returns false.
        return this.activeEntries.remove(key) != null;
    }

    /**
     * Not synchronized on its own; appendLog calls it while holding the object lock.
     */
    public final void appendLine(String line) {
        if (this.buffer.length() > 0) {
            this.buffer.append("\n");
        }
        this.buffer.append(line);
    }

    /**
     * priority is ignored, and the result is always true.
     */
    public synchronized boolean appendLog(int priority, String line) {
        // Past 10 KiB the buffer becomes an entry of its own and an upload is requested.
        if (this.buffer.length() > 10240) {
            flushBuffer();
            LogUploader.requestUpload();
        }
        appendLine(line);
        return true;
    }

    public boolean flushBuffer() {
        if (this.buffer.length() <= 0) {
            return false;
        }
        String content = this.buffer.toString();
        this.buffer.delete(0, this.buffer.length());
        // The key is the creation time and the content length.
        String key = System.currentTimeMillis() + ":" + content.length();
        this.activeEntries.put(key, content);
        return true;
    }

    @Override
    public boolean enableEntry(String key) {
        String removed = this.disabledEntries.remove(key);
        if (removed == null) {
            return false;
        }
        this.activeEntries.put(key, removed);
        return true;
    }
}
