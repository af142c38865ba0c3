package unnamed;

/**
 * Hook through which a caller is handed a single Item as its result.
 */
public interface Callback {
    public void onResult(Item item);
}
