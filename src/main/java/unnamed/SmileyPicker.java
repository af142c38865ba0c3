/*
 * Shows a grid of emoticons as a pop-up panel over a chat screen and inserts the chosen one's text
 * code at the caret of that screen's input field. Only one instance is ever made, and each
 * getInstance call points it at the calling screen, so setOpen and insertSmiley act on whichever
 * screen asked last. Emoticons sets the grid size. Arrow keys move a wrapping row and column
 * cursor, paint highlights that cell, and FIRE inserts the code and closes the panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SmileyPicker extends PopupPanel {

    // the width of the open panel
    private int panelWidth;
    // the height of the open panel
    private int panelHeight;
    private int selectedCol, selectedRow;
    private int cellWidth, cellHeight;
    private ChatScreen owner;

    /**
     * Text codes in grid order. Cell (row, col) maps to index row * columns + col, the same index
     * paint passes to drawSmiley.
     */
    private static final String smileys[] = new String[] {
            ":)", ":d", "l-)", ":o", ":p", "b-)", "$-)", ":s", ":\">", ":(", ":'(", "o:-)", ":-&", "@-)", ":x", ">:)", "<:-p", ":-/", "i-)", "x("
    };    
    
    private static SmileyPicker instance;

    public static SmileyPicker getInstance(ChatScreen owner) {
        if (instance == null) {
            instance = new SmileyPicker();
        }
        instance.owner = owner;
        return instance;
    }

    /**
     * The panel is the emoticon sheet size plus 6 pixels per column and 2 per row. Cell size
     * divides the panel evenly, and integer division drops any remainder.
     */
    private SmileyPicker() {
        panelWidth = Emoticons.getInstance().getSheetWidth() + 6 * Emoticons.getInstance().getColumns();
        panelHeight = Emoticons.getInstance().getSheetHeight() + 2 * Emoticons.getInstance().getRows();
        selectedCol = selectedRow = 0;
        cellHeight = panelHeight / Emoticons.getInstance().getRows();
        cellWidth = panelWidth / Emoticons.getInstance().getColumns();
    }

    void paint(Graphics g, int x, int y) {
        g.setColor(0x424242);
        // The dark rectangle is offset by 5 pixels and sits under the white panel drawn next, so
        // it shows as a shadow.
        g.fillRect(x + 5, y + 5, panelWidth + 5, panelHeight + 2);

        g.setColor(0xffffff);
        g.fillRect(x, y, panelWidth + 5, panelHeight + 2);
        g.setColor(0x000000);
        g.drawRect(x, y, panelWidth + 5, panelHeight + 2);

        g.setColor(0x8858a6);
        g.fillRect(x + selectedCol * cellWidth + 3, y + selectedRow * cellHeight + 1, cellWidth, cellHeight - 1);

        final int rows = Emoticons.getInstance().getRows();
        final int columns = Emoticons.getInstance().getColumns();
        for (int row = 0; row < rows; row++) {
            int ly = y + row * cellHeight + 2;
            for (int col = 0; col < columns; col++) {
                int lx = x + col * cellWidth + 6;
                Emoticons.getInstance().drawSmiley(g, row * columns + col, lx, ly);
            }
        }
    }

    /**
     * Arrow keys wrap around: with 4 rows, UP from row 0 goes to row 3, and DOWN from row 3 goes
     * back to 0. The method returns true for every key, including ones it ignores.
     */
    boolean handleKey(int keyCode, int gameAction) {
        switch (gameAction) {
            case Canvas.UP:
                selectedRow = selectedRow == 0 ? Emoticons.getInstance().getRows() - 1 : selectedRow - 1;
                break;
            case Canvas.DOWN:
                selectedRow = ++selectedRow % Emoticons.getInstance().getRows();
                break;
            case Canvas.LEFT:
                selectedCol = selectedCol == 0 ? Emoticons.getInstance().getColumns() - 1 : selectedCol - 1;
                break;
            case Canvas.RIGHT:
                selectedCol = ++selectedCol % Emoticons.getInstance().getColumns();
                break;
            case Canvas.FIRE:
                insertSmiley();
                break;
        }
        return true;
    }

    static final CommandItem smileyCommand = new CommandItem("Mặt cười", CommandItem.CANCEL, 2);

    public void setOpen(boolean open) {
        if (open) {
            owner.getScreen().setCommands(new CommandItem[]{backCommand, selectCommand});
        } else {
            // On close the screen's commands are cleared and the owner's selection is moved back
            // one and forward one, so it ends where it started.
            owner.getScreen().clearCommands();
            owner.moveSelection(-1);
            owner.moveSelection(+1);
        }
        this.open = open;
    }

    public void insertSmiley() {
        int index = selectedRow * Emoticons.getInstance().getColumns() + selectedCol;
        // Cells beyond the code list do nothing. For example, with 5 columns, row 1 column 2 is
        // index 7, which is ":s".
        if (index >= smileys.length) {
            return;
        }
        int insertPosition = owner.inputField.getCursor();
        owner.inputField.insertText(smileys[index], insertPosition);
        // The caret is placed just after the inserted code.
        insertPosition += smileys[index].length();
        owner.inputField.setCaretPosition(insertPosition);
        setOpen(false);
    }
}
