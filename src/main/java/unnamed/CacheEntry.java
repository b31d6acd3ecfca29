/*
 * Holds a string value with the time it was made; it counts as fresh while less than ttlMillis has
 * passed since then.
 */
package unnamed;

/**
 * Represents a cached string value with TTL.
 */
public class CacheEntry {

    private final String value;
    private final long createdAt;
    private final long ttlMillis;

    public CacheEntry(String value, long ttlMillis) {
        this.value = value;
        this.createdAt = System.currentTimeMillis();
        this.ttlMillis = ttlMillis;
    }

    public String getValue() {
        return value;
    }

    public boolean isFresh() {
        // For example, made at 1000 with a ttl of 500, it is fresh through 1499 and stale from
        // 1500. A ttl of zero is never fresh.
        return createdAt + ttlMillis > System.currentTimeMillis();
    }

    public interface ValueListener {

        public void onValue(String value);
    }
}
