/*
 * Forwards the command item from onInputMode to its Bounds target's handleCommand, ignoring the
 * screen.
 */
package unnamed;

class InputModeForwarder implements ActionListener {
    private final Bounds target;
    
    InputModeForwarder(Bounds target) {
        this.target = target;
    }
    
    public void onInputMode(CommandItem menu, Displayable2 screen) {
        target.handleCommand(menu);
    }
}
