/*
 * Chain node for a hash table, pairing a fixed hash and key with a mutable value and a next link.
 */
package unnamed;

final class HashEntry {
  public final int hash;
  
  public HashEntry next;
  
  public final Object key;
  
  public Object value;
  
  public HashEntry(int hash, Object key, Object value) {
    this.hash = hash;
    this.key = key;
    this.value = value;
  }
}
