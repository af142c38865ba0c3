/*
 * Shows a status popup. The constructor loads three icon entries into a ContainerPanel and records
 * the largest icon width and height. paintAt saves the vertical offset and draws the icon of the
 * committed status. paintList then draws a shadowed box at that offset with the list inside.
 * handleKey passes keys to the list, and the FIRE game action first commits the highlighted
 * entry. A commit sends that entry's code to the navigator, closes the popup and gives the host
 * event 120.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mim.MIMMidlet;

/**
 * Online status selection popup.
 *
 * <p>A passive {@link ContainerPanel} list rendered in {@link #paintList} and
 * hit-tested through {@link #handleKey}.  The panel installs the back/select
 * soft keys (via {@link #setOpen(boolean)}) on the owning screen while it is
 * open.</p>
 */
public class StatusPanel extends PopupPanel {

    static final CommandItem changeStatusCommand =
            new CommandItem("Đổi trạng thái", CommandItem.ITEM, 0);

    /** Status menu entries shown in the popup. */
    private static final IconItem[] statusItems = {
            new IconItem("Đang rỗi",          UiUtil.getImage("/t.png")),
            new IconItem("Đừng làm phiền",    UiUtil.getImage("/t_busy.png")),
            new IconItem("Trạng thái ẩn",     UiUtil.getImage("/t_invis.png")),
    };

    /** Maps each popup entry to the status code sent to the navigator. */
    private static final int[] statusCodes =
            { 0, 4, 100, 7 };

    private ContainerPanel statusList;
    /** Maximum bottom edge of the items in the popup list. */
    private int listHeight = -1;
    /**
     * Width of the drawn box and list area; the constructor sets it to 200.
     */
    private int listWidth;
    /**
     * Index of the committed status, used with both statusItems and statusCodes; paintAt draws
     * entry 0 until a selection is applied.
     */
    private int selectedIndex = 0;
    private MainChatScreen host;
    /**
     * Static, so every instance shares these sizes and each constructor resets them.
     */
    private static int itemWidth;
    private static int itemHeight;
    /**
     * Vertical offset saved by paintAt; paintList draws the whole popup relative to it, so paintAt
     * has to have run first.
     */
    private int top;

    public StatusPanel(MainChatScreen host) {
        statusList = new ContainerPanel(true);
        statusList.setMaxWidth(100);
        statusList.maxHeight = 100;
        statusList.setSize(200, 100);

        // Starting at -1 means the first icon's width and height always replace these values.
        itemHeight = -1;
        itemWidth  = -1;

        for (int n = 0; n < statusItems.length; n++) {
            statusList.addItem(statusItems[n]);
            if (itemWidth < statusItems[n].getIcon().getWidth())
                itemWidth = statusItems[n].getIcon().getWidth();
            if (itemHeight < statusItems[n].getIcon().getHeight())
                itemHeight = statusItems[n].getIcon().getHeight();
        }

        statusList.y = statusList.x = 0;
        listWidth = 200;
        this.host = host;
    }

    void paintAt(Graphics graphics, int y) {
        top = y;
        // Anchored at VCENTER|LEFT, the icon's middle sits at y / 2; for y = 40 it is
        // centred on y = 20, at x = 2.
        graphics.drawImage(statusItems[selectedIndex].getIcon(), 2, y / 2, Graphics.VCENTER | Graphics.LEFT);
    }

    boolean handleKey(int keyCode, int gameAction) {
        // The selection is applied before the key reaches the list, so the committed entry is the
        // one highlighted before this key is handled.
        if (gameAction == Canvas.FIRE) {
            applySelection();
        }
        return statusList.handleKeyPressed(keyCode, gameAction);
    }

    void applySelection() {
        selectedIndex = statusList.getFocusIndex();
        // With three entries the list index is 0 to 2, mapping to codes 0, 4 and 100.
        setStatus(statusCodes[selectedIndex], null);
    }

    private void setStatus(int statusCode, String custom) {
        MIMMidlet.navigator.updateState(statusCode, custom);
        setOpen(false);
        host.onEvent(120, null);
    }

    void paintList(Graphics graphics, int n, int n2) {
        // With no list selection (-1), the highlight goes back to the committed status, so the
        // popup opens on the current one.
        if (statusList.getFocusIndex() == -1) {
            statusList.setFocusIndex(selectedIndex);
        }

        Item[] items = statusList.getItems();
        for (int i = 0; i < items.length; i++) {
            // listHeight only grows, to the lowest item bottom; items at y 0 and y 20, each 20
            // high, give 40.
            if (listHeight < items[i].y + items[i].height) {
                listHeight = items[i].y + items[i].height;
            }
        }

        // shadow offset to the lower right of the popup
        graphics.setColor(66, 66, 66);
        // Shadow drawn first, offset 5 pixels right and down and 2 pixels taller, so the box drawn
        // next covers all but its lower-right edge.
        graphics.fillRect(5, top + 5, listWidth, listHeight + 2);
        graphics.setColor(16770450);
        graphics.fillRect(0, top, listWidth, listHeight);

        graphics.setColor(0);
        graphics.drawRect(0, top, listWidth, listHeight);

        statusList.paintAt(0, top, 0, listWidth, graphics);
    }

    /**
     * Opens or closes the popup.  On open, the back + select soft keys are
     * installed on the host screen; on close they are removed.
     */
    void setOpen(boolean open) {
        if (open) {
            host.setCommands(new CommandItem[] { backCommand, selectCommand });
        } else {
            host.clearCommands();
        }
        // open is inherited and follows the open state after the soft keys change.
        this.open = open;
    }
}
