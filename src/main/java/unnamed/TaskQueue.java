package unnamed;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Queue of tasks.
 */
public class TaskQueue {
    /**
     * Kept in insertion order. enqueue keeps at most one task per getKey(), so adding a key
     * again moves it to the tail.
     */
    public final LinkedList<ExpiringValues> tasks = new LinkedList<>();

    /**
     * Remove another task which has same key.
     */
    @Nullable
    public ExpiringValues removeByKey(ExpiringValues task) {
        // Removes only the first match. TextUtils.equals treats two null values as equal. Returns
        // null when nothing matches.
        Iterator<ExpiringValues> it = tasks.iterator();
        while (it.hasNext()) {
            ExpiringValues value = it.next();
            if (TextUtils.equals(value.getKey(), task.getKey())) {
                it.remove();
                return value;
            }
        }
        return null;
    }

    /**
     * Remove a task from the queue.
     */
    @Nullable
    public ExpiringValues removeTask(String placementId, String key) {
        Iterator<ExpiringValues> it = tasks.iterator();
        while (it.hasNext()) {
            ExpiringValues task = it.next();
            // Both the placement and the key must match, and only the first such task is removed.
            if (task.contains(placementId) && TextUtils.equals(task.getKey(), key)) {
                it.remove();
                return task;
            }
        }
        return null;
    }

    /**
     * Export a snapshot of all tasks in the queue.
     */
    public List<ExpiringValues> snapshot() {
        // A copy, so callers can iterate while the queue changes.
        return new ArrayList<>(tasks);
    }

    /**
     * Get task count.
     */
    public int size() {
        return tasks.size();
    }

    /**
     * Add a task to the queue.
     */
    public void enqueue(ExpiringValues task) {
        // remove duplicates
        removeByKey(task);

        tasks.add(task);
    }

    /**
     * Remove a task from the queue.
     */
    public boolean remove(ExpiringValues task) {
        return tasks.remove(task);
    }
}
