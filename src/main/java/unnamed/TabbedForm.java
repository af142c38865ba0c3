/*
 * Keeps one ContainerPanel per tab in items, with slot 0 reusing the form's own current panel, and
 * shows a TabBar appended to the form above them. Items reach a tab through insertStyled, and
 * every tab switch goes through setSelectedIndex, which asks the listener via canSelect, moves
 * current and the tab bar to the new panel, relays out only while displayed, and then reports the
 * change; with fireEvent false the listener is neither asked nor told. handleKey lets the base
 * form move focus first and turns unhandled or wrapped left/right moves into tab switches.
 * focusChild selects whichever tab holds a child before focusing it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class TabbedForm
extends BaseForm
{
    protected final TabBar tabBar;
    protected final ObjectList items;
    /**
     * Index into items of the panel that is current; it starts at 0, the panel the form already
     * had.
     */
    protected int selectedIndex;
    /**
     * Asked before every switch made with fireEvent and told after it; while null every switch is
     * allowed and nothing is notified.
     */
    private Navigable selectionListener;

    public TabbedForm(String headerTitle, String[] titles, 
                      Image[] icons, Style style)
    {
        super(headerTitle, style);
        
        tabBar = new TabBar(titles, icons, StyleRegistry.tabBar);
        // The tab count comes from titles when given, otherwise from icons, so at least one of the
        // two must be non-null.
        int count = (titles != null ? titles.length : icons.length);
        items = new ObjectList(count);
        // The first tab is the form's current panel.
        items.add(current);
        // Starts at 1 because slot 0 already holds current; each extra panel gets the form's style
        // and this form as owner.
        for (int i = 1; i < count; ++i) {
            ContainerPanel panel = new ContainerPanel(null, false, null, panelHeight);
            if (style != null) {
                panel.applyAttributes(style, true);
            }
            panel.owner = this;
            items.add(panel);
        }

        append(tabBar);
    }

    /**
     * Always targets the first tab, whichever tab is selected.
     */
    public int appendStyled(Item item, Style style)
    {
        return insertStyled(0, item, style);
    }
    
    public int insert(int tabIndex, Item item)
    {
        return insertStyled(tabIndex, item, null);
    }
    
    /**
     * Nested ContainerPanels stop wrapping the focus before being added. Returns the item's position inside
     * that tab, which is its last index after the add.
     */
    public int insertStyled(int tabIndex, Item item, Style style)
    {
        if (item instanceof ContainerPanel) {
            ((ContainerPanel) item).wrapsFocus = false;
        }
        if (style != null) {
            item.setStyle(style);
        }
        ContainerPanel tab = (ContainerPanel) items.get(tabIndex);
        tab.addItem(item);
        return tab.getItemCount() - 1;
    }
    
    /**
     * Takes a tab index, not an item index, and reports a change of that whole panel to its
     * Callback.
     */
    public void refreshItem(int index)
    {
        ContainerPanel tab = (ContainerPanel) items.get(index);
        tab.notifyChanged();
    }
    
    /**
     * Counts tabs, not the items inside them.
     */
    public int getItemCount()
    {
        return items.size();
    }
    
    /** Select the tab with the given index. */
    public void selectItem(int index)
    {
        setSelectedIndex(index, true);
    }
    
    public void setSelectedIndex(int newIndex, boolean fireEvent)
    {
        // A vetoed switch changes nothing, the tab bar included.
        if (!fireEvent || canSelect(selectedIndex, newIndex)) {
        	boolean visible = isDisplayed();

        	// The outgoing panel is exited only while the form is on screen and the panel takes
        	// focus.
        	if (visible && current.focusable) {
        		current.onHide();
        		if (current.hasFocusedItem()) {
        			current.removeFocus(null);
        		}
        	}

            // Kept so the listener receives both ends of the switch.
            int oldIndex = selectedIndex;
            
            selectedIndex = newIndex;
            tabBar.setSelected(selectedIndex);
            
            ContainerPanel tab = (ContainerPanel) items.get(selectedIndex);

            current = tab;
            
            // Once the form knows its content height (tabHeight) and width (tabWidth), the
            // incoming panel scrolls within that height, and one without focusable items is laid
            // out at once.
            if (tabHeight != 0) {
            	tab.setClipHeight(tabHeight);
            }
            if (!tab.focusable && tabWidth != 0) {
            	tab.bounded(tabWidth, tabWidth, tabHeight);
            }
            if (tab.hasFocusedItem()) {
            	tab.focusItem(tab.focusedItem, 0);
            }
            // Drops any savedFocus and savedBounds left on the panel from an earlier visit.
            tab.savedFocus = null;
            tab.savedBounds = null;
            
            setCurrent(tab);
            
            // Off screen only the bookkeeping changes; show and relayout wait until the form is
            // displayed.
            if (visible) {
            	tab.onShow();
            	relayout();
            }

            if (fireEvent) {
                notifySelectionChanged(oldIndex, selectedIndex);
            }
        }
    }
    
	protected String getFormType()
	{
		return "tabbedform";
	}
    
    /**
     * Example: with focus on item 3, a RIGHT press that the base form handles by moving focus to
     * item 0 counts as a wrap, so focus returns to 3 and the press falls through to the tab switch
     * below.
     */
    protected boolean handleKey(int keyCode, int gameAction)
    {
    	int focusIndex = current.getFocusIndex();

        boolean keyHandled = super.handleKey(keyCode, gameAction);
        
        int newFocusIndex = current.getFocusIndex();

        // Focus wrapped around inside the tab on a left/right move:
        // restore the old focus and switch tabs instead.
        if (keyHandled   
            && (newFocusIndex < focusIndex
                || (gameAction == Canvas.LEFT
                    && newFocusIndex > focusIndex))
            && current.hasFocusedItem()
            && ((gameAction == Canvas.RIGHT    
                 && keyCode != Canvas.KEY_NUM6)
                || (gameAction == Canvas.LEFT
                    && keyCode != Canvas.KEY_NUM4)))
		{
            keyHandled = false;
            current.setFocusIndex(focusIndex);
		}

		// Keys 4 and 6 never switch tabs even when they map to LEFT or RIGHT. Without a circular
		// tab bar movement stops at the first and last tab; with one, going left from 0 lands on
		// size - 1 and going right from the last lands on 0.
		if (!keyHandled) {
			int newIndex = selectedIndex;
			if (gameAction == Canvas.RIGHT
					&& keyCode != Canvas.KEY_NUM6
					&& (tabBar.isCircular() || selectedIndex < items.size() - 1)) {
				newIndex = selectedIndex + 1;
				if (newIndex >= items.size()) {
					newIndex = 0;
				}
			} else if (gameAction == Canvas.LEFT
					&& keyCode != Canvas.KEY_NUM4
					&& (tabBar.isCircular() || selectedIndex > 0)) {
				newIndex = selectedIndex - 1;
				if (newIndex < 0) {
					newIndex = items.size() - 1;
				}
			}
			// The key is reported handled once a switch is attempted, even if canSelect then
			// vetoes it.
			if (selectedIndex != newIndex) {
				setSelectedIndex(newIndex, true);
				return true;
			}
		}

        return keyHandled;
    }
    
	public void focusChild(Item child)
	{
		if (child == tabBar) {
			// Switch focus to the tab bar.
			child.takeFocus(null, 0);
			// Takes the focus off the current panel, the same step setSelectedIndex takes when
			// leaving a focused panel.
			current.removeFocus(null);
			return;
		}

		for (int i = 0; i < items.size(); ++i) {
			if (((ContainerPanel) items.get(i)).items.contains(child)) {
				// Switching first makes the owning panel current, so super.focusChild acts on it;
				// a child found in no tab is ignored.
				if (i != selectedIndex) {
					selectItem(i);
				}
				super.focusChild(child);
				break;
			}
		}
	}
    
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public boolean canSelect(int oldTab, int newTab)
    {
        if (selectionListener != null) {
            return selectionListener.canMove(oldTab, newTab);
        }

        return true;
    }

    public void notifySelectionChanged(int oldTab, int newTab)
    {
        if (selectionListener != null) {
            selectionListener.move(oldTab, newTab);
        }
    }

    public void setNavigable(Navigable listener)
    {
        selectionListener = listener;
    }
    
    /**
     * While the tab bar holds focus it stays the default focus.
     */
    public Item getDefaultFocus()
    {
    	if (tabBar.focused) {
    		return tabBar;
    	} else {
    		return super.getDefaultFocus();
    	}
    }
    
    public void sizeChanged(int w, int h)
    {
        // Only a real size change invalidates the tab bar's layout; the base form still handles
        // every call.
        boolean resized = (w != width) || (h != height);

        if (resized) {
        	tabBar.layoutValid = false;
        }
        
        super.sizeChanged(w, h);
    }
    
    /**
     * Removes the panel and the tab at the same position, so items and the tab bar stay in step.
     * Removing the selected tab first selects the one before it (the next one for tab 0); a
     * selection after the removed tab moves back by one, so the same panel stays selected.
     */
    public void removeItem(int tabIndex)
    {
        if (tabIndex == selectedIndex && items.size() > 1) {
            setSelectedIndex(tabIndex > 0 ? tabIndex - 1 : 1, true);
        }
        items.removeAt(tabIndex);
        tabBar.removeTab(tabIndex);
        if (selectedIndex > tabIndex) {
            selectedIndex--;
            tabBar.setSelected(selectedIndex);
        }
    }

    /** The same as removeItem. */
    public void deleteItem(int tabIndex)
    {
        removeItem(tabIndex);
    }

    /**
     * Empties the panel of tab tabIndex and keeps the tab.
     */
    public void dropItem(int tabIndex)
    {
        ((ContainerPanel) items.get(tabIndex)).clearItems();
        if (tabIndex == selectedIndex) {
            relayout();
        }
    }

    /** The same as dropItem. */
    public void resetItem(int tabIndex)
    {
        dropItem(tabIndex);
    }

    /**
     * Puts panel in place of the panel of tab tabIndex, showing it if that tab is selected.
     */
    public void setItem(int tabIndex, ContainerPanel panel)
    {
        items.set(tabIndex, panel);
        panel.owner = this;
        if (tabIndex == selectedIndex) {
            setCurrent(panel);
        }
    }

    /**
     * Adds a tab with the given title and icon, showing panel, after the last tab.
     */
    public void appendItem(String title, Image icon, ContainerPanel panel)
    {
        panel.owner = this;
        items.add(panel);
        tabBar.addTab(title, icon);
        relayout();
    }

    /**
     * Adds a tab at tabIndex; a selection at or after it moves on by one, so the same panel stays
     * selected.
     */
    public void insertItem(int tabIndex, String title, Image icon, ContainerPanel panel)
    {
        panel.owner = this;
        items.insert(tabIndex, panel);
        tabBar.insertTab(tabIndex, title, icon);
        if (selectedIndex >= tabIndex) {
            selectedIndex++;
            tabBar.setSelected(selectedIndex);
        }
        relayout();
    }
}
