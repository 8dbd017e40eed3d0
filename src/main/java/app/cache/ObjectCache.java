/*
 * Holds one process-wide LRU cache of up to 20 CachedValue entries keyed by string, reached
 * through getInstance, with null keys ignored on both read and write.
 */
package app.cache;

import androidx.collection.LruCache;

import app.widget.CachedValue;

public class ObjectCache {
    private static final ObjectCache instance = new ObjectCache();
    /**
     * Capacity counts entries, since LruCache sizes each entry as one by default, so adding a
     * twenty-first entry evicts the least recently used one.
     */
    private final LruCache cache = new LruCache(20);

    ObjectCache() {
    }

    public static ObjectCache getInstance() {
        return instance;
    }

    public CachedValue get(String key) {
        // A null key reads as a miss instead of reaching LruCache, which rejects null keys.
        if (key == null) {
            return null;
        }
        return (CachedValue) this.cache.get(key);
    }

    public void put(String key, CachedValue value) {
        if (key == null) {
            return;
        }
        this.cache.put(key, value);
    }
}
