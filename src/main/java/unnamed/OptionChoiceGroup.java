/*
 * Implements a choice group as a container of ChoiceItem children with four modes set by the type
 * code: 1 single select, 2 multi select, 4 inline, and 3 only when dropdown is requested.
 * Selection changes pass through setSelectedIndex, setSelectedFlags and setItemSelected, which
 * keep each item's selected flag, selectedIndex and the item commands consistent. Keys, presses
 * and commands from the items all end in the same selection logic. In inline mode the group
 * switches between a compact view, where only compactView is painted, and an open list that shows
 * OK/Back commands. Position and scroll are saved across that switch so the list reopens in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionChoiceGroup extends ContainerPanel implements ItemCommandListener {
    
    /**
     * Multi-select items carry this as their default command while unchecked; setItemSelected
     * swaps it with deselectCommand.
     */
    public static final CommandItem selectCommand = new CommandItem("Chọn", CommandItem.ITEM, 9);
    public static final CommandItem deselectCommand = new CommandItem("Bỏ chọn", CommandItem.ITEM, 10);
    
    /**
     * Holds the single-select choice; -1 while nothing is selected.
     */
    private int selectedIndex = -1;
    private boolean multiSelect;
    /**
     * Type code given to the constructor: 1, 2, 3 or 4.
     */
    protected int groupType;
    private boolean dropdownMode;
    
    private CommandItem defaultCommand;
    
    /** icon mặc định cho nhóm tùy chọn */
    private static Image defaultIcon;
    
    /**
     * Set only for type 4.
     */
    private boolean inlineMode;
    
    /** màu mặc định: text màu đen, nền màu trắng */
    private int foregroundColor = 0;
    private int backgroundColor = 0xffffff;

    /** giúp giữ đc vị trí khi đóng/mở */
    private IconItem compactView;
    /**
     * True while the compact inline view is shown (compactView painted); false while the full list
     * is open after openList.
     */
    private boolean compactShown;
    /**
     * Parent scroll position recorded by openList and restored by closeList.
     */
    private int savedScroll;
    /**
     * Content size from the last layout in the open state, used by bounded to keep the list
     * anchored.
     */
    private int openWidth, openHeight;
    
    /**
     * Receives commands that are not selection commands; see handleCommand.
     */
    private ItemCommandListener listener;
    
    /**
     * Ensures the inline default command in applyBox is installed only once.
     */
    private boolean defaultSet;

    /**
     * A pop-up shown over the group instead of the inline list; while set, painting and layout go
     * to the container. No pop-up is ever set here.
     */
    private Object popup;
    /** While set, a new selection is scrolled to; on while the compact view has the focus. */
    private boolean autoScroll;
    /** The label item's style from before the focus gave it the label style of the focus style. */
    private Style savedStyle;
    /**
     * Font, height, width and label height of the selected row when the list is opened;
     * cachedWidth is -9999 while the compact view is shown.
     */
    private javax.microedition.lcdui.Font cachedFont;
    private int cachedHeight, cachedWidth, cachedLabelHeight;
    
    /**
     * Tạo một nhóm tùy chọn rỗng với kiểu hiển thị
     * được cung cấp và không có style.
     */
    public OptionChoiceGroup(String label, int type) {
        // Starts with no choices and no style.
        this(label, type, new String[0], null, null, false);
    }
    
    public OptionChoiceGroup(String label, int type, Style style) {
        this(label, type, new String[0], null, style, false);
    }
    
    /**
     * Tạo một nhóm tùy chọn từ cặp nhãn (label) và ảnh (image),
     * giá trị label và chỉ số ảnh có mối quan hệ một-một.
     */
    public OptionChoiceGroup(String label, int type, String[] labels, Image[] images, Style style, boolean dropdown) {
        // Wraps the parallel labels and images into ChoiceItems before delegating.
        this(label, type, createChoices(labels, images, type, style), style, dropdown);
    }
    
    /**
     * Tạo một nhóm tùy chọn với kiểu hiển thị và các lựa chọn
     * được cung cấp.
     */
    public OptionChoiceGroup(String label, int type, ChoiceItem[] choices, Style style, boolean dropdown) {
        // Type 3 is accepted only with dropdown true; any other combination, or an unknown code,
        // throws IllegalArgumentException before any choice is added.
        super(label, false, style, -1);
        if (type == 1) {
            // kiểu chọn một: không cần thiết lập thêm
        } else if (type == 2) {
            multiSelect = true;
        } else if (type == 4) {
            inlineMode = true;
            compactShown = true;
            // The compact view is a single icon item parented to this group, so it can lay out and
            // paint in the group's place.
            compactView = new IconItem(null, null, style);
            compactView.setIconAlign(Graphics.RIGHT);
            compactView.setLayoutMode(Item.LAYOUT_RIGHT);
            compactView.container = this;
        } else if (type == 3 && dropdown) {
            dropdownMode = true;
            // Forces a relayout before the first paint.
            needsRelayout = true;
        } else {
            throw new IllegalArgumentException();
        }
        groupType = type;
        // Choices are appended only after groupType is set, because append builds its logic on it.
        if (choices != null)
            for (int n = 0; n < choices.length; ++n)
                append(choices[n]);
    }

    protected static ChoiceItem[] createChoices(String[] labels, Image[] images, int type, Style style) {
        // A non-null images array must match labels one to one; a null images array gives items
        // with no image.
        if (images != null && images.length != labels.length)
            throw new IllegalArgumentException();
        ChoiceItem[] choices = new ChoiceItem[labels.length];
        for (int n = 0; n < labels.length; ++n) {
            Image image = null;
            if (images != null) image = images[n];
            choices[n] = new ChoiceItem(labels[n], image, type, style);
        }
        return choices;
    }

    // create default icon
    protected Image createIcon() {
        if (defaultIcon == null) {
            defaultIcon = Image.createImage(9, 12);
            Graphics gi;
            (gi=defaultIcon.getGraphics()).setColor(backgroundColor);
            // The fill is slightly larger than the image, so the whole image gets the background
            // color.
            gi.fillRect(0, 0, 10, 13);
            gi.setColor(foregroundColor);
            gi.drawLine(0, 0, 9, 0);
            gi.drawLine(3, 3, 3, 9);
            gi.drawLine(4, 3, 4, 10);
            gi.drawLine(5, 3, 5, 9);
            gi.drawLine(2, 8, 6, 8);
            gi.drawLine(1, 7, 7, 7);
        }
        return defaultIcon;
    }

    public ChoiceItem getItem(int index) {
        return (ChoiceItem)items.get(index);
    }

    public int append(String text, Image image, Style style) {
        // New items take the group's type, so a checkbox group creates checkbox items.
        return append(new ChoiceItem(text, image, groupType, style), style);
    }

    public int append(ChoiceItem item) {
        return append(item, null);
    }
    
    public int append(ChoiceItem item, Style style) {
        // The item is added before its index is computed, so index is the new item's index.
        addChild(item);
        if (style != null) item.setStyle(style);
        int index = items.size() - 1;
        // In single-select mode an item that arrives already selected takes over the selection
        // from the previous holder.
        if (groupType == 1) {
            if (item.selected) {
                if (selectedIndex != -1) getItem(selectedIndex).setSelected(false);
                selectedIndex = index;
            }
        }
        // Multi-select items get their select or deselect default command to match their state,
        // and report commands back through onCommand.
        if (multiSelect) {
            setItemSelected(item, item.selected);
            item.setListener(this);
        }
        if (inlineMode && compactShown && selectedIndex == -1) {
            compactView.setIcon(item.icon);
            compactView.setLabel(item.text);
            selectedIndex = 0;
        }
        return index;
    }

    public boolean isItemSelected(int index) {
        return ((ChoiceItem)items.get(index)).selected;
    }

    /**
     * Trả về -1 với nhóm chọn nhiều, khi nhóm rỗng hoặc khi chưa chọn mục nào.
     */
    public int getSelectedIndex() {
        // Multi-select groups have no single selection; callers read each item with isItemSelected
        // instead.
        if (multiSelect || items.size() == 0) return -1;
        
        // A dropdown reports the focused row, so moving the focus counts as choosing.
        if (dropdownMode && focusIndex != -1) {
            return focusIndex;
        } else {
            return selectedIndex;
        }
    }

    public void setSelectedIndex(int index, boolean selected) {
        // In multi-select mode, index is checked or unchecked independently of the other items.
        if (multiSelect) {
            setItemSelected((ChoiceItem)items.get(index), selected);
        } else {
            // A single-select group cannot be emptied this way, so deselect requests are ignored.
            if (!selected) return;
            
            if (selectedIndex != -1) ((ChoiceItem)items.get(selectedIndex)).setSelected(false);
            if (index != -1) {
                selectedIndex = index;
                ChoiceItem choice = (ChoiceItem)items.get(index);
                choice.setSelected(true);
                // The item is scrolled to now if a selection is already pending; otherwise the
                // scroll is deferred to the next layout through pendingIndex.
                if (autoScroll) {
                    if (pendingSelection) {
                        selectAt(index, choice, 0);
                    } else {
                        needsRelayout = true;
                        pendingIndex = index;
                    }
                }
                // The compact inline view shows the chosen item's icon.
                if (inlineMode) {
                    compactView.setIcon(choice.getIcon());
                    compactView.setLabel(choice.text);
                }
            }
        }
        // Any pending selection is applied once and the flag cleared, so it does not run again.
        if (pendingSelection) {
            pendingSelection = false;
            applyPendingSelection();
        }
    }

    public void setSelectedFlags(boolean[] flags) {
        // A null or empty array leaves the state unchanged, but an array shorter than the item
        // count is rejected.
        if (flags == null || flags.length == 0) return;
        if (flags.length < items.size()) throw new IllegalArgumentException();
        
        if (!multiSelect) {
            int first = 0;
            // The first true flag wins: {false, true, true} selects index 1, and an array with no
            // true flag selects index 0.
            for (int i = 0; i < flags.length; ++i) {
                if (flags[i]) { first = i; break; }
            }
            if (first >= items.size()) first = 0;
            setSelectedIndex(first, true);
        } else {
            // Flags beyond the item count are ignored; for example, four flags on four checkboxes
            // set each one in order.
            ChoiceItem[] choices = (ChoiceItem[])items.toArray(new ChoiceItem[items.size()]);
            for (int n = 0; n < choices.length; ++n)
                setItemSelected(choices[n], flags[n]);
        }
        if (pendingSelection) {
            pendingSelection = false;
            applyPendingSelection();
        }
    }

    protected void closeListIfOpen() {
        if (inlineMode && !compactShown)
            closeList();
    }
    
    public void paint(int x, int y, int left, int right, Graphics g) {
        // While a popup is attached, painting always goes to the container.
        if (popup != null) {
            super.paint(x, y, left, right, g);
            return;
        }
        if (inlineMode && compactShown)
            compactView.paint(x, y, left, right, g);
        else
            super.paint(x, y, left, right, g);
    }
    
    public void bounded(int firstLineWidth, int availWidth, int availHeight) {
        super.bounded(firstLineWidth, availWidth, availHeight);
        if (popup != null) return;
        
        // When the list is open, the position is shifted by the size change since the last
        // open-state layout. For example, a saved width of 40 and a current width of 100 move x
        // left by 60.
        if (inlineMode && !compactShown) {
            this.x += openWidth - contentWidth;
            this.y += openHeight - contentHeight;
        }
    }
    
    // adjust bounds and position
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        super.layout(firstLineWidth, availWidth, availHeight);
        if (popup != null) return;
        if (inlineMode) {
            // The compact view falls back to the shared arrow glyph when it has no icon.
            if (compactView.icon == null)
                compactView.setIcon(createIcon());
            if (compactShown) {
                // Shows the first item's icon if none has been chosen yet.
                if (compactView.getIcon() == null && items.size() > 0) {
                    ChoiceItem item = (ChoiceItem)items.get(0);
                    compactView.setIcon(item.getIcon());
                    compactView.setLabel(item.text);
                }
                int compactWidth = availWidth + marginLeft + borderLeftWidth() + padLeft + padRight + borderBottomWidth() + padBottom;
                compactView.bounded(compactWidth, compactWidth, availHeight);
                // Resets the cached width, as closeList also does.
                cachedWidth = -9999;
            } else {
                // The open-state size is recorded here, before contentWidth and contentHeight are
                // replaced below.
                openWidth = contentWidth;
                openHeight = contentHeight;
            }
            
            // In the compact view the group's own size becomes that of the compact line, widened
            // to fit the compactView text; the open list keeps the size of all its rows.
            if (compactShown) {
                if (compactView.textWidth > contentWidth)
                    contentWidth = compactView.textWidth;
                contentHeight = compactView.contentHeight;
            }
        }
    }
    
    protected String getTypeName() {
        return "choicegroup";
    }
    
    private void closeList() {
        if (compactShown) return;
        // Locks the focus before the layout changes.
        getScreen().lockFocus();
        compactShown = true;
        cachedWidth = -9999;
        if (container instanceof ContainerPanel) {
            ContainerPanel container = (ContainerPanel)this.container;
            // The parent releases this child and scrolls back to where it was before the list was
            // opened.
            container.releaseChild(this);
            container.scrollTo(savedScroll, false);
        }
        capturesKeys = false;
        pendingSelection = false;
    }
    
    private void openList() {
        if (!compactShown) return;
        // set OK/Back commands
        getScreen().setCommands(new CommandItem[] { StyleRegistry.okCommand, StyleRegistry.backCommand });
        if (container instanceof ContainerPanel)
            savedScroll = ((ContainerPanel)container).getScrollPosition();
        
        compactShown = false;
        // Focus starts on the current choice.
        selectIndex(selectedIndex);
        if (selectedIndex != -1) {
            // The selected row's font and size are cached for the open list.
            Item selected = (Item)items.get(selectedIndex);
            cachedFont = selected.font;
            cachedHeight = selected.height;
            cachedWidth = selected.width;
            cachedLabelHeight = selected.labelHeight;
        }
        pendingSelection = false;
        // While open, the list keeps UP and DOWN at its ends, and it is laid out again at its
        // full size.
        capturesKeys = true;
        invalidateSize();
    }

    public boolean handleKeyPressed(int keyCode, int gameAction) {
        // An empty group has nothing to select, so the key goes to the container.
        if (items.size() == 0)
            return super.handleKeyPressed(keyCode, gameAction);
        
        boolean selectKey = getScreen().isSelectKey(keyCode, gameAction);
        
        boolean handled = false;
        // In the compact view the container does not move the focus between rows.
        if (inlineMode && compactShown) {
            // keys are not passed to the normal handlers here
        } else {
            handled = super.handleKeyPressed(keyCode, gameAction);
        }
        if (!handled) {
            
            ChoiceItem focusedChoice = (ChoiceItem)focusedItem;
            
            // The select key on the compact view is consumed and handled by notifyChanged.
            if (inlineMode && compactShown && selectKey) {
                notifyChanged();
                return true;
            }
            
            if (selectKey && focusedChoice != null) {
                focusedChoice.notifyChanged();
                return true;
            }
            
            //allow press shortcut to select item
            if (keyCode >= '1' && keyCode <= '9') {
                // Digits pick rows directly: '1' picks index 0 and '3' picks index 2, and only if
                // that row exists and its actionMode is nonzero.
                int index=keyCode-'1';
                if (index<items.size()){
                    Item item=getItem(index);
                    if (!(inlineMode && compactShown) && item.actionMode != 0) {
                        setSelectedIndex(index, true);
                        
                        // A shortcut in inline mode also returns to the compact view.
                        if (inlineMode) closeList();
                        
                        // A dropdown treats the shortcut as a confirmed choice and runs its
                        // default command, or CategoryList.selectCommand if none is set.
                        if (dropdownMode) {
                            CommandScreen screen = getScreen();
                            if (screen != null) screen.handleCommand(defaultCommand==null?CategoryList.selectCommand:defaultCommand);
                        } else {
                            refreshLayout();
                        }
                        notifyChanged();
                        return true;
                    }
                }
            }
        }
        return handled;
    }
    
    protected boolean handlePointer(int x, int y) {
        // The compact inline view ignores taps.
        if (inlineMode && compactShown)
            return false;
        return super.handlePointer(x, y);
    }
    
    protected void setItemSelected(ChoiceItem item, boolean selected) {
        item.setSelected(selected);
        // Swapping the default command makes the soft key offer the opposite action: "Bỏ chọn" on
        // checked items and "Chọn" on unchecked ones.
        if (multiSelect) {
            if (selected) {
                item.removeCommand(selectCommand);
                item.setDefaultCommand(deselectCommand);
            } else {
                item.removeCommand(deselectCommand);
                item.setDefaultCommand(selectCommand);
            }
        }
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        // The state is captured before any change, because openList and closeList flip it
        // below.
        boolean wasCompact = compactShown;
        if (getScreen().isSelectKey(keyCode, gameAction)) {
            ChoiceItem item = (ChoiceItem)focusedItem;
            // In the compact inline view the press does not change the selection; it only opens
            // the list.
            if (item != null && (!inlineMode || !wasCompact)) {
                if (multiSelect)
                    setItemSelected(item, !item.selected);
                else
                    setSelectedIndex(focusIndex, true);
                
                // A dropdown group skips the relayout.
                if (groupType != 3)
                    refreshLayout();
                    
                if (item.hasAction) {
                    item.fireAction();
                    // After an item's action, a dropdown also runs its default command as if the
                    // choice had been confirmed.
                    if (dropdownMode) {
                        CommandScreen screen = getScreen();
                        if (screen != null)  screen.handleCommand(defaultCommand==null?CategoryList.selectCommand:defaultCommand);
                    }
                }
            }
            
            // open/close inline popup
            if (inlineMode) {
                // A press on the compact view fires the group's action and opens the list; a press
                // on the open list closes it.
                if (wasCompact) {
                    fireAction();
                    openList();
                } else
                    closeList();
            }
            return true;
        } else {
            return super.handleKeyReleased(keyCode, gameAction);
        }
    }

    public void setDefaultCommand(CommandItem cmd) {
        // Checkbox groups drop the generic select command, and other groups drop both the generic
        // command and the previous default, so only one select-style command remains.
        if (groupType == 2)
            removeCommand(selectCommand);
        else {
            removeCommand(CategoryList.selectCommand);
            if (this.defaultCommand != null)
                removeCommand(this.defaultCommand);
        }
        addCommand(cmd);
        this.defaultCommand = cmd;
        // The group itself becomes the owner and default command, so presses are routed back to
        // handleCommand.
        command = defaultCommand;
        commandListener = this;
    }
    
    public void removeFocus(Style original) {
        // An inline group returns to the compact view before the style is applied.
        if (inlineMode) {
            if (compactShown)
                compactView.setStyle(original);
            else
                closeList();
            setStyle(original);
            
            CommandScreen form = getScreen();
            if (form != null) form.attachItem(this);
            
            Style labelStyle = null;
            // The label item's style is object 3 of the given style, or StyleRegistry.label if there is
            // none; it is reapplied only when it differs.
            if (original != null)
                labelStyle = (Style)original.getObject(3);
            if (labelStyle == null) labelStyle = StyleRegistry.label;
            if (labelItem != null && labelStyle != null && labelItem.style != labelStyle)
                labelItem.setStyle(labelStyle);
            autoScroll = false;
            focused = false;
            if (focusedItem != null)
                focusedItem.removeFocus(focusedItem.previousStyle);
        } else
            super.removeFocus(original);
    }
    
    protected Style takeFocus(Style focusStyle, int direction) {
        // In the compact inline view a focusedStyle, if set, overrides the requested style. The
        // previous style is returned, and the label item's old style is kept in savedStyle.
        if (inlineMode && compactShown) {
            if (focusedStyle != null) focusStyle = focusedStyle;
            Style oldStyle = previousStyle;
            compactView.setStyle(focusStyle);
            setStyle(focusStyle);
            invalidate();
            if (labelItem != null) {
                Style labelStyle = (Style)focusStyle.getObject(3);
                if (labelStyle != null) {
                    savedStyle = labelItem.style;
                    labelItem.setStyle(labelStyle);
                }
            }
            autoScroll = true;
            focused = true;
            return oldStyle;
        }
        return super.takeFocus(focusStyle, direction);
    }
    
    public void applyBox(Style style, boolean liveUpdate) {
        super.applyBox(style, liveUpdate);
        if (inlineMode && compactView != null)
            compactView.setStyle(style);
        
        // A single-select inline group with no icon and no popup gets its default command
        // installed once, keeping a custom one if it was set.
        if (inlineMode && compactView.icon == null && !defaultSet && groupType == 1 && popup == null) {
            if (defaultCommand != null) setDefaultCommand(defaultCommand);
            else setDefaultCommand(CategoryList.selectCommand);
            defaultSet = true;
        }
        if (groupType != 2) {
            // For single-select groups without a popup this runs on every call and installs the
            // custom default command, or CategoryList.selectCommand when none was set.
            if (groupType == 1 && popup == null) {
                setDefaultCommand(defaultCommand != null ? defaultCommand : CategoryList.selectCommand);
            }
        }
        commandListener = this;
        applyAttributes(style, true);
    }
    
    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
        if (!reset && inlineMode && compactView != null)
            compactView.applyAttributes(style, reset);
        if (inlineMode && compactView.icon == null) {
        }
    }
    
    public void onCommand(CommandItem command, Item item) {
        // Only commands from this group or its own items are handled; others are dropped.
        if (item == this || items.contains(item))
            handleCommand(command);
    }
    
    public boolean handleCommand(CommandItem command) {
        
        // While the list is open, OK selects the focused row and returns to the compact view,
        // while Back returns without changing the selection.
        if (inlineMode && !compactShown) {
            if (command == StyleRegistry.okCommand) {
                ChoiceItem item = (ChoiceItem)focusedItem;
                if (item != null) {
                    setSelectedIndex(focusIndex, true);
                    refreshLayout();
                }
                closeList();
                return true;
            }
            
            if (command == StyleRegistry.backCommand) {
                closeList();
                return true;
            }
        }
        
        // Any of the select commands chooses the focused row and toggles the inline view.
        if (command == CategoryList.selectCommand || command == selectCommand || command == defaultCommand) {
            if (focusIndex != -1) {
                setSelectedIndex(focusIndex, true);
                if (groupType != 3) {
                    if (!inlineMode || compactShown) {
                        refreshLayout();
                    }
                }
                if (inlineMode) {
                    if (compactShown)
                        openList();
                    else
                        closeList();
                    applyPendingSelection();
                }
                // A dropdown returns false, reporting the command as not handled here.
                return !dropdownMode;
            }
            
            // A select with no focused row still opens the list from the compact view.
            if (inlineMode && compactShown) {
                openList();
                return true;
            }
        } else if (command == deselectCommand) {
            if (focusIndex != -1) {
                // In a multi-select group this unchecks the row. In a single-select group
                // setSelectedIndex ignores it, but the command is still reported as handled.
                setSelectedIndex(focusIndex, false);
                if (groupType != 3) {
                    if (!inlineMode || compactShown) {
                        refreshLayout();
                    }
                }
                return true;
            }
        } else if (listener != null && listener != this) {
            listener.onCommand(command, this);
            return true;
        }
        
        return super.handleCommand(command);
    }

    public void setListener(ItemCommandListener listener) {
        this.listener = listener;
    }
}
