/*
 * Horizontal tab strip built from one ImageItem per title and image pair, with the selected tab
 * drawn in a highlight style and arrows at the ends. setSelected, takeFocus and removeFocus swap
 * the style of the selected tab, and setSelected marks the layout invalid. layout measures
 * every tab, records each tab's position and adjusts scrollOffset to keep the selected tab between
 * the arrows. paint draws the arrows, clips to the space between them and paints the tabs
 * shifted by scrollOffset. Style attributes can supply arrow images, the background color and
 * circular wrap-around.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar extends Item {

    private final ObjectList tabs;
    private Style normalStyle,  focusStyle,  inactiveStyle,  currentStyle;
    /**
     * selected is the index of the highlighted tab; scrollOffset is the horizontal pixel shift
     * applied to all tabs when painting.
     */
    private int selected,  scrollOffset;
    /**
     * Side length of the drawn arrow triangles, replaced by an arrow image's height when one
     * loads.
     */
    private int arrowSize = 10;
    private int arrowPadding = 2;
    private int bgColor = 0xffffff;
    private Image leftArrow,  rightArrow;
    private int arrowOffsetY,  arrowOffsetX;
    private boolean circular;
    private int previousSelected;

    /**
     * Either titles or images may be null and is replaced by an all-null array of the other's
     * length. The loop follows images, so when both are given, titles must be at least as long.
     * Tab 0 starts highlighted because selected starts at 0.
     */
    public TabBar(String[] titles, Image[] images, Style tabStyle) {
        super(null, 0, 3, tabStyle);
        if (images == null) {
            images = new Image[titles.length];
        } else if (titles == null) {
            titles = new String[images.length];
        }
        // Normal and focused highlights come from the same registry style, so gaining or losing
        // focus does not change how the selected tab looks.
        normalStyle = StyleRegistry.activeTab;
        focusStyle = StyleRegistry.activeTab;
        inactiveStyle = StyleRegistry.inactiveTab;

        tabs = new ObjectList(titles.length);
        for (int i = 0; i < images.length; i++) {
            String text = (titles[i]);
            Image img = (images[i]);
            ImageItem tabItem = new ImageItem(null, img, 0,
                    text, inactiveStyle);
            tabItem.container = this;
            tabs.add(tabItem);
        }

        currentStyle = normalStyle;

        ((ImageItem) tabs.get(0)).style = currentStyle;
    }

    /**
     * Selects the tab at the given index.
     * @param index Index of the tab to select
     */
    public void setSelected(int index) {
        ((ImageItem) tabs.get(selected)).setStyle(inactiveStyle);
        // The old tab was reset above using the old index, so this assignment has to come after
        // it.
        selected = index;
        ((ImageItem) tabs.get(index)).setStyle(currentStyle);
        layoutValid = false;
        previousSelected = index;
    }

    /**
     * Gives the selected tab the focused style, invokes base
     * implementation.
     */
    protected Style takeFocus(Style st, int direction) {
        currentStyle = focusStyle;
        ((ImageItem) tabs.get(selected)).setStyle(focusStyle);
        return super.takeFocus(st, direction);
    }

    /**
     * Remove focus from the custom item, change style, invoke base
     * implementation.
     */
    protected void removeFocus(Style st) {
        currentStyle = normalStyle;
        ((ImageItem) tabs.get(selected)).setStyle(normalStyle);
        super.removeFocus(st);
    }

    /**
     * The arrow area is arrowSize plus padding on each side. Tabs start after one arrow area, or
     * after two when a non-circular strip has its selection in the middle. Example: arrowSize 10
     * and padding 2 give arrowWidth 14, so with selected 0 in a non-circular strip the first tab
     * is placed at 14.
     */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        int arrowWidth = arrowSize + 2 * arrowPadding;
        int stripHeight = arrowWidth;
        int scrollStart = 0,  scrollLimit = availWidth - arrowWidth;
        int usableWidth,  tabX;
        if (!circular && selected != 0 && selected != tabs.size() - 1) {
            usableWidth = availWidth - 2 * arrowWidth;
            tabX = 2 * arrowWidth;
        } else {
            // At the last tab of a non-circular strip no right arrow is drawn, so the right scroll
            // limit widens to the full available width.
            if (selected != 0 && !circular) {
                scrollLimit = availWidth;
            }
            usableWidth = availWidth - arrowWidth;
            tabX = arrowWidth;
        }
        int selectedX = 0,  selectedWidth = 0;
        for (int i = 0; i < tabs.size(); i++) {
            ImageItem item = (ImageItem) tabs.get(i);
            int tabHeight = item.measure(firstLineWidth, usableWidth, availHeight);
            if (tabHeight > stripHeight) {
                stripHeight = tabHeight;
            }
            if (i == selected) {
                selectedX = tabX;
                selectedWidth = item.width;
            }
            item.x = tabX;
            tabX += item.width;
        }
        // The strip is as high as the highest tab and fills the available width; the tabs
        // scroll inside it.
        contentHeight = stripHeight;
        contentWidth = availWidth;
        // scrollOffset changes only when the selected tab would leave the visible range. Example,
        // circular: arrowWidth 14, selectedX 100, selectedWidth 30, scrollLimit 106, scrollOffset
        // 0. Since 130 > 106, scrollOffset becomes 106 - 30 - 100 = -24.
        if (selected == 0) {
            scrollOffset = 0;
        } else if (scrollOffset + selectedX < arrowWidth) {
            scrollOffset = arrowWidth - selectedX;
        } else if (scrollOffset + selectedX + selectedWidth > scrollLimit) {
            if (circular) {
                scrollOffset = scrollLimit - selectedWidth - selectedX;
            } else {
                scrollOffset = scrollLimit - selectedWidth - (selectedX - arrowWidth);
            }
        }
    }

    /**
     * The strip height is read from contentHeight, which layout set to the largest of the tab
     * measures and arrowWidth. Each drawn arrow narrows the region between x and right. The clip
     * is limited to that region while tabs paint and is restored afterwards.
     */
    protected void paint(int x, int y, int left,
            int right, Graphics g) {
        g.setColor(bgColor);
        int height = contentHeight;
        int arrowY = y + (height - arrowSize) / 2;
        int start = x;
        if (circular || selected > 0) {
            int arrowBase = x + arrowPadding;
            if (leftArrow != null) {
                g.drawImage(leftArrow, arrowBase + arrowOffsetX, arrowY + arrowOffsetY,
                        Graphics.LEFT + Graphics.TOP);
            } else {
                g.fillTriangle(arrowBase, arrowY + (arrowSize >> 1) - 1,
                        arrowBase + arrowSize, arrowY, arrowBase + arrowSize,
                        arrowY + arrowSize);
            }
            x = arrowBase + (arrowSize + arrowPadding);
            // In circular mode tabs start right of the left arrow; otherwise they start at the
            // original left edge, and the clip hides what lies under the arrow.
            if (circular) {
                start = x;
            }
        }
        if (circular || selected < tabs.size() - 1) {
            int arrowBase = right - (arrowSize + arrowPadding);
            if (rightArrow != null) {
                g.drawImage(rightArrow, arrowBase + arrowOffsetX, arrowY + arrowOffsetY,
                        Graphics.LEFT + Graphics.TOP);
            } else {
                int halfArrow = arrowSize / 2;
                g.fillTriangle(arrowBase, arrowY, arrowBase, arrowY + arrowSize,
                        arrowBase + arrowSize, arrowY + halfArrow - 1);
            }
            right = arrowBase - arrowPadding;
        }
        int rowTop = arrowY - (height - arrowSize) / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, rowTop, right - x, clipH);


        int offset = start + scrollOffset;
        for (int i = 0; i < tabs.size(); i++) {
            ImageItem item = (ImageItem) tabs.get(i);
            // Each tab is bottom-aligned by offsetting it by the strip height minus its own
            // height.
            item.paintAt(offset, rowTop + (height - item.height), left, right, g);
            offset += item.width;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    protected String getTypeName() {
        return "tabbar";
    }

    public void setStyle(Style style) {
        super.setStyle(style);
        // background color
        Integer bg = style.getInteger(47);
        if (bg != null) {
            bgColor = bg.intValue();
        }
        // left arrow image
        String arrowImg = style.getString(155);
        if (arrowImg != null) {
            try {
                leftArrow = StyleRegistry.loadImage(arrowImg, this, false);
                arrowSize = leftArrow.getHeight();
            } catch (IOException e) {
            }
        }
        // right arrow image
        arrowImg = style.getString(156);
        if (arrowImg != null) {
            try {
                rightArrow = StyleRegistry.loadImage(arrowImg, this, false);
                arrowSize = rightArrow.getHeight();
            } catch (IOException e) {
            }
        }
        // vertical arrow offset
        Integer arrowOffY = style.getInteger(157);
        if (arrowOffY != null) {
            arrowOffsetY = arrowOffY.intValue();
        }
        // circular tab switching
        Boolean wraps = style.getBoolean(158);
        if (wraps != null) {
            circular = wraps.booleanValue();
        }
    }

    /**
     * Only circular strips change the selection here, wrapping from the last tab to the first and
     * back. Otherwise, and for any other key, the key goes to the base handler.
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        int newSelect = selected;
        if (circular) {
            if (gameAction == Canvas.RIGHT) {
                newSelect++;
                if (newSelect >= tabs.size()) {
                    newSelect = 0;
                }
            } else if (gameAction == Canvas.LEFT) {
                newSelect--;
                if (newSelect < 0) {
                    newSelect = tabs.size() - 1;
                }
            }
        }
        if (newSelect != selected) {
            setSelected(newSelect);
            invalidate();
            return true;
        }
        return super.handleKeyPressed(keyCode, gameAction);
    }

    public void addTab(String title, Image image) {
        addTab(title, image, inactiveStyle);
    }

    public void addTab(String title, Image image, Style style) {
        ImageItem tabItem = new ImageItem(null, image, 0,
                title, style);
        tabs.add(tabItem);
    }

    public void insertTab(int index, String title, Image image) {
        insertTab(index, title, image, inactiveStyle);
    }

    public void insertTab(int index, String title, Image image, Style style) {
        ImageItem tabItem = new ImageItem(null, image, 0,
                title, style);
        tabs.insert(index, tabItem);
        // A tab inserted at or before the selected one moves the selection on with its tab.
        if (index <= selected) {
            selected++;
        }
    }

    public void removeTab(int index) {
        tabs.removeAt(index);
        // The selection stays with its tab; a removed selected tab passes it to the tab now in its
        // place, or to the one before when it was the last.
        if (selected > index || selected == tabs.size()) {
            selected--;
        }
        ((ImageItem) tabs.get(selected)).setStyle(currentStyle);
        layoutValid = false;
    }

    public boolean isCircular() {
        return circular;
    }
}
