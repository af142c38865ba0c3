/*
 * Forwards the command item from onCommand to its CommandScreen target's handleCommand, ignoring the
 * screen.
 */
package unnamed;

class InputModeForwarder implements ActionListener {
    private final CommandScreen target;
    
    InputModeForwarder(CommandScreen target) {
        this.target = target;
    }
    
    public void onCommand(CommandItem command, View screen) {
        target.handleCommand(command);
    }
}
