/*
 * Receives the commands chosen on a screen, together with the screen they were chosen on.
 */
package unnamed;

public interface ActionListener {
    void onCommand(CommandItem command, View screen);
}
