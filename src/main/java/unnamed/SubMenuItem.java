/*
 * Draws a menu entry that can own a pop-up ContainerPanel of further SubMenuItems, drawn beside it
 * with an arrow, so entries nest into a menu tree. addChild creates the panel on the first child
 * and keeps the children ordered by command priority. layout and paintArrow reserve room for the
 * arrow and place the open panel inside the clip. Key events go to the open panel first: left
 * leaves it, right or the form's select key opens it, and number keys pick a child directly.
 * setOpen, onHide and update keep the panel's focus, offset and animation in step with the open
 * state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu item that can be linked in multiples to make a hierarchy
 * of sub-menus.
 *
 */
public class SubMenuItem extends IconItem {
    /** A command linked to this item. */
    protected final CommandItem linkedCommand;

    /** This item's sub-menu. */
    private ContainerPanel subMenu;

    /** True if this item can contain a sub-menu. */
    protected boolean hasSubMenu;

    /** The width of the arrow painted in sub-menu items. */
    private int arrowWidth = 5;

    /** The (minimum) height of the arrow painted in sub-menu items. */
    private int arrowHeight = 5;

    /**
     * The vertical offset of the arrow, used when the item's height
     * exceeds the height of the arrow.
     */
    private int arrowOffset;

    /** The arrow image, null if not set. */
    private Image arrowImage;

    /** True if the sub-menu is open. */
    private boolean open;

    /**
     * Create a sub-menu item.
     *
     * @param command linked to this item
     */
    public SubMenuItem(CommandItem command, Item parent, Style defaultStyle) {
        super(null, command.getLabel(), null, defaultStyle);
        // The key handlers act only when actionMode is not 0, so every item built here starts out
        // actionable.
        this.actionMode = 3;
        this.linkedCommand = command;
        this.container = parent;
    }

    /**
     * Add a child sub-menu to the linked list of sub-menu items.
     *
     * @param newItem to add to the linked list of sub-menu items
     */
    public void addChild(SubMenuItem newItem) {
        // The new item goes before the first child with a strictly higher priority, otherwise at
        // the end, so equal priorities keep arrival order. For example, with priorities 1 and 5,
        // adding 3 lands at index 1, while adding another 5 lands after the existing 5.
        boolean inserted = false;

        if(subMenu != null) {
            int priority = newItem.linkedCommand.getPriority();

            for(int i = 0; i < subMenu.size(); i++) {
                if(((SubMenuItem) subMenu.getItem(i)).linkedCommand.getPriority() > priority) {
                    subMenu.insert(i, newItem);
                    inserted = true;
                    break;
                }
            }
        } else {
            // Depths 0 to 2 build a panel and then take the parent's style if the panel has none.
            // Deeper items build the panel with that style directly, so both paths end with the
            // parent's style.
            int depth = getDepth();

            if(depth == 0) {
                subMenu = new ContainerPanel(true);
            } else if(depth == 1) {
                subMenu = new ContainerPanel(true);
            } else if(depth == 2) {
                subMenu = new ContainerPanel(true);
            }

            // deeper levels fall back to the parent's style
            if(subMenu == null) {
                subMenu = new ContainerPanel(true, container.style);
            } else {
                if(subMenu.style == null)
                    subMenu.style = container.style;
            }

            // hasSubMenu is set only here, so layout, painting and arrow loading treat the item as
            // a sub-menu only once its first child arrives.
            hasSubMenu = true;
            subMenu.container = this;
        }

        if(!inserted) {
            subMenu.add(newItem);
        }
    }

    /**
     * Discover how deep the item is in the menu hierarchy, counted as
     * the number of sub-menu items among its ancestors.
     *
     * @return the depth of the item in the menu hierarchy
     */
    public int getDepth() {
        // Counts only SubMenuItem ancestors and skips other item types. For example, item, panel,
        // SubMenuItem, panel, SubMenuItem gives depth 2.
        Item ancestor = container;
        int depth = 0;

        while(ancestor != null) {
            // skip ancestors that are not sub-menu items
            while(!(ancestor instanceof SubMenuItem)) {
                ancestor = ancestor.container;
                if(ancestor == null) {
                    return depth;
                }
            }
            if(ancestor == null) {
                return depth;
            }
            ancestor = ancestor.container;
            depth++;
        }

        return depth;
    }

    /**
     * Remove a child sub-menu from the linked list of sub-menu items.
     *
     * @param command command of the item to remove
     *
     * @return false if the item was not found
     */
    public boolean removeChild(CommandItem command) {
        if(subMenu == null) {
            return false;
        }

        // Children are matched by command identity rather than by label, and only the first match
        // is removed.
        for(int i = 0; i < subMenu.size(); i++) {
            if(((SubMenuItem) subMenu.getItem(i)).linkedCommand == command) {
                subMenu.removeItemAt(i);
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {

        // Room for the arrow plus padding is taken away before the label lays out and added back
        // afterwards, so the label never runs under the arrow.
        if(hasSubMenu) {
            firstLineWidth -= arrowWidth + horizontalGap;
            availWidth -= arrowWidth + horizontalGap;
        }

        super.layout(firstLineWidth, availWidth, availHeight);

        if(hasSubMenu) {
            contentWidth += arrowWidth + horizontalGap;
            // Content shorter than the arrow grows to the arrow's height; otherwise the arrow is
            // centred. For example, content 15 high with an arrow 5 high gives an offset of 5.
            if(arrowHeight > contentHeight) {
                contentHeight = arrowHeight;
                arrowOffset = 0;
            } else {
                arrowOffset = (contentHeight - arrowHeight) / 2;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void paint(int x, int y, int left, int right, Graphics g) {

        // The arrow and any open panel are drawn after the label, so they sit on top of it.
        super.paint(x, y, left, right, g);

        // paint arrow as gadget if item is a sub-menu
        if(hasSubMenu) {
            paintArrow(y, left, right, g);
        }
    }

    /**
     * Paint arrows showing the item is a sub-menu, and the sub-menu
     * itself if it is open.
     *
     * @param y vertical position of the item
     * @param left left edge of the item
     * @param right right edge at which the arrow is painted
     * @param g graphics context to paint with
     */
    private void paintArrow(int y, int left, int right, Graphics g) {
        if(hasSubMenu) {
            if(arrowImage != null) {
                // An image arrow is right-aligned and centred on the content height. Without an
                // image, a right-pointing triangle is filled instead; with arrowOffset 5 and
                // height 5, its corners are at y+5 and y+10 and its tip at y+7.
                int offset = (contentHeight - arrowImage.getHeight()) / 2;
                g.drawImage(arrowImage, right, y + offset,
                        Graphics.RIGHT | Graphics.TOP);
            } else {
                final int x0 = right - arrowWidth;
                final int y0 = y + arrowOffset;
                final int y1 = y0 + arrowHeight;
                final int y2 = y0 + (y1 - y0) / 2;

                g.fillTriangle(x0, y0, right, y2, x0, y1);
            }

            if(open) {
                final int yPos = y;

                // layout menu
                int clipX = g.getClipX();
                int clipWidth = g.getClipWidth();
                int clipY = g.getClipY() - 1;
                int clipHeight = g.getClipHeight();

                // The open panel may use up to two thirds of the clip width; for example, a
                // 240-pixel clip allows 160.
                final int maxWidth = clipWidth * 2 / 3;
                final int maxHeight = availableHeight;

                int clipRight = clipX + clipWidth;
                final int menuWidth = subMenu.measureWidth(maxWidth, maxWidth, maxHeight);
                final int menuHeight = subMenu.height;

                // try to paint menu on the right side of the item
                int menuX;
                // The panel goes to the right of the item if it fits. Otherwise it sits flush with
                // the clip's right edge, as long as that keeps it more than 10 pixels past the
                // item's left edge. Failing both, it goes left of that edge, but never past the
                // clip's left edge.
                int besideX = right + horizontalGap;
                if(besideX + menuWidth < clipRight) {
                    menuX = besideX;
                } else {
                    clipRight = clipX + clipWidth;
                    if(clipRight - menuWidth > left + 10) {
                        menuX = clipRight - (menuWidth + 1);
                    } else {
                        menuX = Math.max(left - menuWidth, clipX);
                    }
                }

                // clamp bottom of sub-menu panel to bottom of the display
                if(yPos + menuHeight > clipY + clipHeight) {
                    y -= yPos + menuHeight - (clipY + clipHeight);
                    if(y < clipY) {
                        y = clipY;
                    }
                }

                // send offset to the sub-menu panel
                subMenu.offsetX = menuX - left;
                subMenu.offsetY = y - yPos;
                subMenu.setClipHeight(clipHeight);
                subMenu.paintAt(menuX, y, menuX, menuX + menuWidth, g);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // Whether the key matches the form's select key; only the closed-state branches use it.
        final boolean selectKey = getScreen().isSelectKey(keyCode, gameAction);

        if(open) {
            // leave the sub-menu on left
            if(gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                press();
            } else {
                // close sub-menu if event unhandled
                final ContainerPanel panel = subMenu;
                panel.capturesKeys = true;
                if(!panel.handleKeyPressed(keyCode, gameAction)) {
                    // if key pressed is the command quick-select key
                    if(keyCode >= Canvas.KEY_NUM1
                            && keyCode <= Canvas.KEY_NUM9) {

                        // Digits 1 to 9 map to child indexes 0 to 8; for example, KEY_NUM3 gives
                        // index 2, the third child.
                        final int index = keyCode - Canvas.KEY_NUM1;

                        if(index < panel.size()) {
                            return ((SubMenuItem) panel.getItem(index)).press();
                        }
                    }

                    press();
                }
            }
            // While the panel is open, every press is consumed here and never reaches the
            // superclass.
            return true;
        }

        // open sub-menu if not event
        if(hasSubMenu && actionMode != 0) {
            if(selectKey || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                return press();
            }
        } else if(selectKey && actionMode != 0) {
            return press();
        }

        return super.handleKeyPressed(keyCode, gameAction);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        // The release belongs to the superclass when the item is neither active nor open.
        if (!pressed && !open) {
            return super.handleKeyReleased(keyCode, gameAction);
        }

        if(open) {
            // close sub-menu on left
            if(gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                setOpen(false);
                endPress();

                // close sub-menu if event unhandled
            } else if(!subMenu.handleKeyReleased(keyCode, gameAction)) {
                // if key pressed is the command quick-select key
                if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                    // Quick selection on release selects the chosen child and sends it a release
                    // with the FIRE game action, so the child handles it as a fire key.
                    final int index = keyCode - Canvas.KEY_NUM1;

                    if(index < subMenu.size()) {
                        SubMenuItem item = (SubMenuItem) subMenu.getItem(index);

                        if(item.actionMode != 0) {
                            item.endPress();
                            item.handleKeyReleased(0, Canvas.FIRE);
                            return true;
                        }
                    }

                    return false;

                } else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                    return false;
                }

                setOpen(false);
                endPress();
            }

            return true;
        }

        final boolean selectKey = getScreen().isSelectKey(keyCode, gameAction);

        // open sub-menu if not event
        if(hasSubMenu && actionMode != 0) {
            // On release, a sub-menu item is selected and its panel opened, while a leaf item
            // activates its command on the form.
            if(selectKey || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                endPress();
                setOpen(true);
                return true;
            }
        } else if(selectKey && actionMode != 0) {
            endPress();
            getScreen().handleCommand(linkedCommand);
            return true;
        }

        return super.handleKeyReleased(keyCode, gameAction);
    }

    /**
     * Set whether the sub-menu is open.
     *
     * @param value true if the sub-menu is open, false if not
     */
    public void setOpen(boolean value) {
        open = value;

        // Opening shows the panel, places it at this item's x and focuses its first
        // child. Closing focuses nothing and resets the panel offset to 0.
        if(open) {
            subMenu.onShow();
            subMenu.setPosition(getX(), 0);
            subMenu.setFocusIndex(0);
        } else if(subMenu != null) {
            subMenu.onHide();
            subMenu.setFocusIndex(-1);
            subMenu.setOffset(0);
        }
    }

    /**
     * Load attribute of the icon item from a style.
     *
     * @param style holding the new icon attribute
     */
    public void setStyle(Style style) {
        super.setStyle(style);

        // submenu items search for item arrows
        if(hasSubMenu) {
            // The string under style key 146 is loaded as the arrow image, and the arrow takes the
            // image's size. A failed load keeps the drawn triangle.
            String arrowPath = style.getString(146);

            if(arrowPath != null) {
                try {
                    arrowImage = StyleRegistry.loadImage(arrowPath, this, true);
                    arrowWidth = arrowImage.getWidth();
                    arrowHeight = arrowImage.getHeight();
                } catch (IOException e) {
                }
            }
        }

        // without an image, size the arrow from the font
        if(hasSubMenu && arrowImage == null) {
            if(font == null) {
                font = Font.getDefaultFont();
            }
            // A zero arrowWidth, instead of the default 5, is replaced by the font height, which
            // makes a square arrow.
            if(arrowWidth == 0) {
                arrowWidth = font.getHeight();
                arrowHeight = arrowWidth;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
    }

    /**
     * {@inheritDoc}
     */
    public void update(long elapsedTime, BoundsTracker dirty) {
        super.update(elapsedTime, dirty);

        // The panel is animated only while it is open and this item has focus.
        if(open && focused) {
            subMenu.update(elapsedTime, dirty);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void onHide() {
        // Leaving the item also leaves and closes its panel before the superclass exit runs.
        if(hasSubMenu) {
            subMenu.onHide();
            if(open) {
                setOpen(false);
            }
        }

        super.onHide();
    }

    /**
     * {@inheritDoc}
     */
    public void focusChild(Item child) {
        System.out.println("focusChild");
        if(hasSubMenu) {
            // A child that is not directly in this panel is searched for through the panel's
            // focused item, so focus can pass along a chain of nested panels.
            int index = subMenu.indexOfItem(child);

            if(index != -1) {
                subMenu.setFocusIndex(index);

                // create a successive line of focused
                // sub-menus leading to the item in the panel
            } else if(subMenu.focusedItem != null) {
                ((SubMenuItem) subMenu.focusedItem).focusChild(child);
            }
        }
    }
}
