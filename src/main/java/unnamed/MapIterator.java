/*
 * Minimal iterator over map contents; check hasNext before each call to next.
 */
package unnamed;

public interface MapIterator {
  boolean hasNext();
  
  Object next();
}
