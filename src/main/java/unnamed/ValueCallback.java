/*
 * Callback that receives a key, a source object and a value.
 */
package unnamed;

public interface ValueCallback {
    void accept(String key, Object from, Object value);
}
