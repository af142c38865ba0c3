/*
 * Walks the values of a ChainedHashMap bucket by bucket, following each bucket's chain of
 * HashEntry nodes, in the same order as ChainedHashMap.values().
 */
package unnamed;

final class EntryIterator implements MapIterator {

    private final HashEntry[] buckets;
    /** Bucket of the entry that next returns. */
    private int bucket;
    private HashEntry entry;

    EntryIterator(ChainedHashMap map) {
        this.buckets = map.buckets;
        this.bucket = -1;
        advance();
    }

    /** Moves to the next entry in the chain, or to the head of the next non-empty bucket. */
    private void advance() {
        if (entry != null) {
            entry = entry.next;
        }
        while (entry == null && ++bucket < buckets.length) {
            entry = buckets[bucket];
        }
    }

    public boolean hasNext() {
        return entry != null;
    }

    /** Returns the next value. */
    public Object next() {
        Object value = entry.value;
        advance();
        return value;
    }
}
