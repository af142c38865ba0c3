/*
 * Read-only view of a tree of arbitrary node objects: a node's depth, its child at an index, and
 * whether it has children.
 */
package unnamed;

public interface TreeModel {
    int getLevel(Object node);
    Object getChildAt(Object node, int index);
    boolean hasChildren(Object node);
}
