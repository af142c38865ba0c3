/*
 * A screen with commands: keeps the screen's commands in a CommandBar drawn at the bottom of the
 * DisplayCanvas. The left soft key runs the only menu command or opens the menu of all commands,
 * whose entries may hold sub-menus; the right soft key runs the back command, the first of type
 * BACK, CANCEL, STOP or EXIT. A chosen command goes to handleCommand, which passes it to the
 * screen's ActionListener. Other keys go to handleKey and its released/repeated siblings, which
 * subclasses override. setCommands puts a temporary command set on the soft keys, for example
 * the select/back pair of an open pop-up, until clearCommands. The commands of the focused item
 * that last called attachItem join the screen's own while that item keeps the focus.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class CommandScreen extends BaseScreen {

    /** Style name of the screen, used by StyleRegistry.styleFor. */
    public String name;

    private final CommandBar commandBar = new CommandBar();

    /** True while the last key press was used by the command bar, so its release is dropped. */
    private boolean barKey;

    protected CommandScreen() {
        name = getFormType();
    }

    /** The kind of screen, used as its style name. */
    protected String getFormType() {
        return "screen";
    }

    public CommandBar getCommandBar() {
        return commandBar;
    }

    public void addCommand(CommandItem command) {
        addToCommands(command);
        commandBar.add(command);
        flushScreen();
    }

    public void removeCommand(CommandItem command) {
        removeFromCommands(command);
        commandBar.remove(command);
        flushScreen();
    }

    /** Adds command to the sub-menu of parent, ordered by priority. */
    public void addMenuCommand(CommandItem command, CommandItem parent) {
        commandBar.addChild(command, parent);
        flushScreen();
    }

    /**
     * Removes command from the sub-menu of parent.
     *
     * @throws IllegalStateException if parent has no such entry
     */
    public void dropMenuCommand(CommandItem command, CommandItem parent) {
        if (!commandBar.removeChild(command, parent)) {
            throw new IllegalStateException();
        }
        flushScreen();
    }

    /** Shows only the given commands on the soft keys until clearCommands. */
    public void setCommands(CommandItem[] commands) {
        commandBar.setOverlay(commands);
        flushScreen();
    }

    /** Gives the soft keys back to the screen's own commands. */
    public void clearCommands() {
        commandBar.setOverlay(null);
        flushScreen();
    }

    /**
     * Runs a command of this screen: passes it to the ActionListener. Returns false if there is
     * none.
     */
    public boolean handleCommand(CommandItem command) {
        ActionListener listener = getCommandHandler();
        if (listener == null) {
            return false;
        }
        listener.onCommand(command, this);
        return true;
    }

    /** True for the select key: the centre soft key or FIRE. */
    public boolean isSelectKey(int keyCode, int gameAction) {
        return keyCode == -5 || gameAction == Canvas.FIRE;
    }

    /**
     * Keeps the focus on the item that asks, which has closed its pop-up: the pop-up's commands
     * leave the soft keys and the screen lays out again.
     */
    public void lockFocus() {
        clearCommands();
        relayout();
    }

    /**
     * Shows the commands of item, when it has the focus, beside the screen's own; they leave the
     * bar once the item loses the focus.
     */
    public void attachItem(Item item) {
        commandBar.setSource(item);
        flushScreen();
    }

    /** Lays out the screen again before the next paint. */
    public void relayout() {
        flushScreen();
    }

    /** Game action of a key; 0 for keys without one, such as the soft keys. */
    protected int gameActionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    protected void onKeyPressed(int keyCode) {
        int gameAction = gameActionOf(keyCode);
        barKey = commandBar.handleKey(this, keyCode, gameAction);
        if (!barKey) {
            handleKey(keyCode, gameAction);
        }
        flushScreen();
    }

    protected void onKeyReleased(int keyCode) {
        if (barKey) {
            barKey = false;
        } else {
            handleKeyReleased(keyCode, gameActionOf(keyCode));
        }
        flushScreen();
    }

    protected void onKeyRepeated(int keyCode) {
        int gameAction = gameActionOf(keyCode);
        if (commandBar.isMenuOpen()) {
            if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                commandBar.handleKey(this, keyCode, gameAction);
            }
        } else {
            handleKeyRepeated(keyCode, gameAction);
        }
        flushScreen();
    }

    protected void onHide() {
        commandBar.closeMenu();
    }

    /** Key press that the command bar did not use; true if handled. */
    protected boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        return false;
    }

    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        return false;
    }

    /** Draws the screen, then the command bar and any open menu over it. */
    protected void paintContent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        paint(g);
        g.setClip(0, 0, w, h);
        commandBar.paint(g, w, h);
    }

    /** Draws the screen above the command bar; this one clears it. */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * The soft-key bar and the menu of a CommandScreen. Commands and sub-menu entries are kept in
     * priority order, lower first; equal priorities keep their order of arrival.
     */
    public static class CommandBar {

        static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        private static final String MENU_LABEL = "Menu";

        /** Top-level commands. */
        private final Vector commands = new Vector();
        /** Sub-menu entries: a Vector of CommandItems for each parent command. */
        private final Hashtable children = new Hashtable();
        /** Commands shown instead of the normal ones, or null. */
        private Vector overlay;
        /** The item whose commands are shown while it has the focus, or null. */
        private Item source;

        /** The open menu levels, each a Vector of entries; empty while the menu is closed. */
        private final Vector openLists = new Vector();
        /** The highlighted entry of each open level. */
        private final Vector openIndexes = new Vector();

        public int getHeight() {
            return FONT.getHeight() + 4;
        }

        /** True if command is on the bar, in the menu or in a sub-menu. */
        public boolean hasCommand(CommandItem command) {
            if (commands.contains(command)) {
                return true;
            }
            for (java.util.Enumeration e = children.elements(); e.hasMoreElements();) {
                if (((Vector) e.nextElement()).contains(command)) {
                    return true;
                }
            }
            return false;
        }

        boolean isMenuOpen() {
            return !openLists.isEmpty();
        }

        void closeMenu() {
            openLists.removeAllElements();
            openIndexes.removeAllElements();
        }

        void add(CommandItem command) {
            if (!commands.contains(command)) {
                insertSorted(commands, command);
                closeMenu();
            }
        }

        void remove(CommandItem command) {
            if (commands.removeElement(command)) {
                closeMenu();
            }
        }

        void addChild(CommandItem command, CommandItem parent) {
            Vector list = (Vector) children.get(parent);
            if (list == null) {
                list = new Vector();
                children.put(parent, list);
            }
            if (!list.contains(command)) {
                insertSorted(list, command);
                closeMenu();
            }
        }

        boolean removeChild(CommandItem command, CommandItem parent) {
            Vector list = (Vector) children.get(parent);
            if (list == null || !list.removeElement(command)) {
                return false;
            }
            closeMenu();
            return true;
        }

        void setOverlay(CommandItem[] list) {
            closeMenu();
            if (list == null) {
                overlay = null;
            } else {
                overlay = new Vector();
                for (int i = 0; i < list.length; i++) {
                    insertSorted(overlay, list[i]);
                }
            }
        }

        private static void insertSorted(Vector list, CommandItem command) {
            int i = 0;
            while (i < list.size() && ((Command) list.elementAt(i)).getPriority() <= command.getPriority()) {
                i++;
            }
            list.insertElementAt(command, i);
        }

        void setSource(Item item) {
            if (item.focused) {
                source = item;
            } else if (source == item) {
                source = null;
            }
            closeMenu();
        }

        /** The commands on the soft keys: the overlay, or the screen's and the focused item's. */
        private Vector current() {
            if (overlay != null) {
                return overlay;
            }
            if (source == null || !source.focused || source.commands == null || source.commands.size() == 0) {
                return commands;
            }
            Vector list = new Vector();
            for (int i = 0; i < commands.size(); i++) {
                list.addElement(commands.elementAt(i));
            }
            for (int i = 0; i < source.commands.size(); i++) {
                CommandItem command = (CommandItem) source.commands.get(i);
                if (!list.contains(command)) {
                    insertSorted(list, command);
                }
            }
            return list;
        }

        private static boolean isBackType(CommandItem command) {
            int type = command.getCommandType();
            return type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT;
        }

        /** The command on the right soft key, or null. */
        CommandItem getBackCommand() {
            Vector list = current();
            for (int i = 0; i < list.size(); i++) {
                CommandItem command = (CommandItem) list.elementAt(i);
                if (isBackType(command)) {
                    return command;
                }
            }
            return null;
        }

        /** The commands reached through the left soft key. */
        private Vector getMenuCommands() {
            Vector list = current();
            CommandItem back = getBackCommand();
            Vector menu = new Vector();
            for (int i = 0; i < list.size(); i++) {
                if (list.elementAt(i) != back) {
                    menu.addElement(list.elementAt(i));
                }
            }
            return menu;
        }

        private Vector getChildren(CommandItem command) {
            Vector list = (Vector) children.get(command);
            return list == null || list.isEmpty() ? null : list;
        }

        private String getLeftLabel() {
            Vector menu = getMenuCommands();
            if (menu.isEmpty()) {
                return null;
            }
            if (menu.size() == 1) {
                return ((CommandItem) menu.elementAt(0)).getLabel();
            }
            return MENU_LABEL;
        }

        private void open(Vector list) {
            openLists.addElement(list);
            openIndexes.addElement(new Integer(0));
        }

        /** Opens the entry's sub-menu, or closes the menu and runs the entry. */
        private void choose(CommandScreen screen, CommandItem command) {
            Vector sub = getChildren(command);
            if (sub != null) {
                open(sub);
            } else {
                closeMenu();
                screen.handleCommand(command);
            }
        }

        /** Handles a key press for the soft keys and the open menu; true if used. */
        boolean handleKey(CommandScreen screen, int keyCode, int gameAction) {
            DisplayCanvas canvas = DisplayCanvas.getInstance();
            boolean left = canvas.isLeftSoftKey(keyCode, gameAction);
            boolean right = canvas.isRightSoftKey(keyCode, gameAction);
            if (isMenuOpen()) {
                int level = openLists.size() - 1;
                Vector list = (Vector) openLists.elementAt(level);
                int index = ((Integer) openIndexes.elementAt(level)).intValue();
                if (right || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)) {
                    openLists.removeElementAt(level);
                    openIndexes.removeElementAt(level);
                } else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                    index += gameAction == Canvas.UP ? -1 : 1;
                    index = (index + list.size()) % list.size();
                    openIndexes.setElementAt(new Integer(index), level);
                } else if (left || screen.isSelectKey(keyCode, gameAction)
                        || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                    choose(screen, (CommandItem) list.elementAt(index));
                } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9
                        && keyCode - Canvas.KEY_NUM1 < list.size()) {
                    index = keyCode - Canvas.KEY_NUM1;
                    openIndexes.setElementAt(new Integer(index), level);
                    choose(screen, (CommandItem) list.elementAt(index));
                }
                return true;
            }
            if (left) {
                Vector menu = getMenuCommands();
                if (menu.size() == 1) {
                    choose(screen, (CommandItem) menu.elementAt(0));
                } else if (menu.size() > 1) {
                    open(menu);
                }
                return true;
            }
            if (right) {
                CommandItem back = getBackCommand();
                if (back != null) {
                    screen.handleCommand(back);
                }
                return true;
            }
            return false;
        }

        /** Draws the bar along the bottom of a w x h screen and the open menu levels above it. */
        void paint(Graphics g, int w, int h) {
            int barHeight = getHeight();
            int barTop = h - barHeight;
            g.setFont(FONT);
            g.setColor(0x202020);
            g.fillRect(0, barTop, w, barHeight);
            g.setColor(0xFFFFFF);
            String leftLabel = isMenuOpen() ? "Chọn" : getLeftLabel();
            CommandItem back = getBackCommand();
            String rightLabel = isMenuOpen() ? "Trở lại" : (back == null ? null : back.getLabel());
            if (leftLabel != null) {
                g.drawString(leftLabel, 2, barTop + 2, Graphics.TOP | Graphics.LEFT);
            }
            if (rightLabel != null) {
                g.drawString(rightLabel, w - 2, barTop + 2, Graphics.TOP | Graphics.RIGHT);
            }

            int rowHeight = FONT.getHeight() + 4;
            int maxRows = Math.max(1, (barTop - 4) / rowHeight);
            for (int level = 0; level < openLists.size(); level++) {
                Vector list = (Vector) openLists.elementAt(level);
                int index = ((Integer) openIndexes.elementAt(level)).intValue();
                int menuWidth = 0;
                for (int i = 0; i < list.size(); i++) {
                    menuWidth = Math.max(menuWidth, FONT.stringWidth(((CommandItem) list.elementAt(i)).getLabel()));
                }
                menuWidth = Math.min(menuWidth + 20, w - 4);
                int rows = Math.min(list.size(), maxRows);
                int first = Math.max(0, Math.min(index - rows + 1, list.size() - rows));
                if (index < first) {
                    first = index;
                }
                int x = Math.min(2 + level * 12, w - menuWidth - 2);
                int y = barTop - rows * rowHeight - 2 - level * 4;
                if (y < 0) {
                    y = 0;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(x, y, menuWidth, rows * rowHeight);
                g.setColor(0x404040);
                g.drawRect(x, y, menuWidth, rows * rowHeight);
                for (int r = 0; r < rows; r++) {
                    CommandItem command = (CommandItem) list.elementAt(first + r);
                    int rowTop = y + r * rowHeight;
                    if (first + r == index) {
                        g.setColor(0x3060A0);
                        g.fillRect(x + 1, rowTop + 1, menuWidth - 1, rowHeight - 1);
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0x000000);
                    }
                    g.drawString(command.getLabel(), x + 4, rowTop + 2, Graphics.TOP | Graphics.LEFT);
                    if (getChildren(command) != null) {
                        g.drawString(">", x + menuWidth - 3, rowTop + 2, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
        }
    }
}
