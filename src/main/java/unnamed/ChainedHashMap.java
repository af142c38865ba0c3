/*
 * Maps non-null keys to non-null values using an array of singly linked HashEntry chains. put, get
 * and remove pick a bucket the same way: clear the sign bit of hashCode(), then mask when the
 * length is a power of two or take the remainder otherwise. put resizes before inserting once the
 * fill percentage exceeds loadFactor, and resize relinks the existing entries by their stored
 * hash. keys() and values() walk buckets and chains in the same order.
 */
package unnamed;

public class ChainedHashMap {
    /**
     * Fill limit in percent of buckets.length; 75 allows 75 pairs per 100 buckets before a resize.
     */
    private final int loadFactor;
    HashEntry[] buckets;
    private final boolean powerOfTwo;
    int entryCount;// current size, the number of key-value pairs

    public ChainedHashMap() {
        this(16, 75);
    }

    public ChainedHashMap(int initialCapacity, int loadFactor) {
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException();
        }
        // Scales the capacity by 100/loadFactor, so 16 at 75 gives 21. The loop below only tests
        // whether that length is a power of two, and the table keeps the scaled length. The
        // defaults therefore give 21 buckets with powerOfTwo false, while 24 at 75 gives exactly
        // 32 and true.
        initialCapacity = initialCapacity * 100 / loadFactor;
        int tabLength = 1;
        while (initialCapacity > tabLength) {
            tabLength = tabLength << 1;
        }
        powerOfTwo = tabLength == initialCapacity;
        buckets = new HashEntry[initialCapacity];
        this.loadFactor = loadFactor;
    }

    public Object put(Object key, Object value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("HashMap cannot accept null key [" + key + "] or value [" + value + "].");
        }

        // Uses the count from before this pair: with 21 buckets at 75, a put made while 16 pairs
        // are held sees 1600/21 = 76 and resizes first, even when it only replaces a value.
        if (entryCount * 100 / buckets.length > loadFactor) {
            resize();
        }

        int hashCode = key.hashCode();
        int index;
        if (powerOfTwo) {
            index = (hashCode & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (hashCode & 0x7FFFFFFF) % buckets.length;
        }

        HashEntry lastInChain = buckets[index];
        if (null == lastInChain) {
            buckets[index] = new HashEntry(hashCode, key, value);
            ++entryCount;
            return null;
        } else {
            HashEntry currentEntry = lastInChain;
            // Walks the whole chain so that an equal key has its value replaced without changing
            // entryCount; lastInChain ends on the tail, where a new key is appended.
            do {
                if (currentEntry.key.equals(key)) {
                    final Object replacedValue = currentEntry.value;
                    currentEntry.value = value;
                    return replacedValue;
                }
                lastInChain = currentEntry;
                currentEntry = currentEntry.next;
            } while (currentEntry != null);

            lastInChain.next = new HashEntry(hashCode, key, value);
            ++entryCount;
            return null;
        }
    }

    public Object get(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        int index;
        if (powerOfTwo) {
            index = (key.hashCode() & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        }
        HashEntry currentEntry = buckets[index];
        if (null == currentEntry) {
            return null;
        } else {
            do {
                if (currentEntry.key.equals(key)) {
                    return currentEntry.value;
                }
                currentEntry = currentEntry.next;
            } while (currentEntry != null);
            return null;
        }
    }

    public Object remove(Object key) {

        if (key == null) {
            throw new IllegalArgumentException();
        }
        // Get the bucket for the key
        int index;
        if (powerOfTwo) {
            index = (key.hashCode() & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        }
        HashEntry currentEntry = buckets[index];

        if (null == currentEntry) {
            return null;
        } else {
            // Trails currentEntry by one node so a match can be unlinked; it stays null while the
            // match is the head, and in that case the bucket slot itself is repointed.
            HashEntry previousEntry = null;
            do {
                if (currentEntry.key.equals(key)) {
                    if (previousEntry == null) // is first in chain
                    {
                        buckets[index] = currentEntry.next;
                    } else {
                        previousEntry.next = currentEntry.next;
                    }
                    --entryCount;
                    return currentEntry.value;
                }
                previousEntry = currentEntry;
                currentEntry = currentEntry.next;
            } while (currentEntry != null);
            return null;
        }
    }

    public int size() {
        return entryCount;
    }

    public boolean containsKey(Object key) {
        // Relies on put refusing null values, so a null from get means only that the key is
        // absent; like get, it throws for a null key.
        return get(key) != null;
    }

    public void clear() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        entryCount = 0;
    }

    public Object[] values() {
        return values(new Object[entryCount]);
    }

    /**
     * array needs at least entryCount slots. The order is bucket, then chain, the same as
     * keys(array), so both results line up by position while the map is unchanged.
     */
    public Object[] values(Object[] array) {
        int count = 0;
        for (int i = 0; i < buckets.length; ++i) {
            for (HashEntry currentEntry = buckets[i]; currentEntry != null; currentEntry = currentEntry.next) {
                array[count++] = currentEntry.value;
            }
        }
        return array;
    }

    public Object[] keys() {
        return keys(new Object[entryCount]);
    }

    public Object[] keys(Object[] array) {
        int count = 0;
        for (int i = 0; i < buckets.length; ++i) {
            for (HashEntry currentEntry = buckets[i]; currentEntry != null; currentEntry = currentEntry.next) {
                array[count++] = currentEntry.key;
            }
        }
        return array;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer(entryCount * 23);
        buffer.append(super.toString()).append("{\n");
        Object[] values = values();
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            buffer.append('\n');
        }
        buffer.append('}');
        return buffer.toString();
    }

    private void resize() {
        int newSize;
        if (powerOfTwo) {
            newSize = buckets.length << 1;
        } else {
            // A table that is not a power of two grows to 2n - 1, so 21 becomes 41 and remainder
            // indexing still applies; a power-of-two table doubles and stays one.
            newSize = (buckets.length << 1) - 1;
        }
        final HashEntry[] newTable = new HashEntry[newSize];
        // Enumerate through the entries in the current hashtable
        int i, index, hashCode;
        HashEntry currentEntry, nextEntry, lastInChain;
        for (i = 0; i < buckets.length; ++i) {
            // Get the head of the bucket
            currentEntry = buckets[i];
            // Iterate through the entries in the list
            while (currentEntry != null) {
                // Entries are moved, not copied, and placed by their stored hash without calling
                // hashCode() again; nextEntry is saved before next is cleared so the old chain can
                // still be followed.
                hashCode = currentEntry.hash;
                nextEntry = currentEntry.next;
                // Determine the new bucket index
                if (powerOfTwo) {
                    index = (hashCode & 0x7FFFFFFF) & (newSize - 1);
                } else {
                    index = (hashCode & 0x7FFFFFFF) % newSize;
                }
                lastInChain = newTable[index];
                if (null == lastInChain) {
                    newTable[index] = currentEntry;
                } else {
                    while (lastInChain.next != null) {
                        lastInChain = lastInChain.next;
                    }
                    lastInChain.next = currentEntry;
                }
                currentEntry.next = null;
                currentEntry = nextEntry;
            }
        }
        buckets = newTable;
    }

    public MapIterator iterator() {
        return new EntryIterator(this);
    }

}
