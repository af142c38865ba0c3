/*
 * Told about tab switches of a TabbedForm: asked first through canMove, which may veto the switch,
 * and told afterwards through move.
 */
package unnamed;

public interface Navigable {
    boolean canMove(int fromTab, int toTab);

    void move(int fromTab, int toTab);
}
