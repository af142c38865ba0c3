package unnamed;

/**
 * Told by Item.notifyChanged that the value of an item changed.
 */
public interface Callback {
    public void itemChanged(Item item);
}
