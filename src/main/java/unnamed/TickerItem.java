/*
 * Shows one line of text that scrolls sideways, moved one step on each advance call from the
 * animation thread it joins while shown. layout measures the text's natural width and resets the
 * scroll position, paint draws it clipped to the view, and advance moves and wraps the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TickerItem extends IconItem
{

    private int    textWidth;
    private int    scrollOffset;
    private int    scrollStep = 2;
    private int    scrollMode;
    
    
    
    public TickerItem(String text, Style style) 
    {
        super(null, null, style); //khoi tao thuoc tinh cua class IconItem
        setText(text);
        setActionMode(0);
    }

    public void setText(String text)
    {
        if (text != null)
        {
            text = text.replace('\n', ' ');
        }
        super.setLabel(text);
    }

    // scrollMode 1 cuon sang phai: bat dau tu textWidth, nguoc lai bat dau tu -contentWidth
    protected void layout(int firstLineWidth, int availWidth, int availHeight) 
    {
        // Laying out with unbounded width keeps the label on one line, so contentWidth here is the
        // full text width; it is kept in textWidth and then replaced by the visible width.
        super.layout(Integer.MAX_VALUE, Integer.MAX_VALUE, availHeight);
        textWidth = contentWidth;
        contentWidth = availWidth;
        // The text is drawn at x - scrollOffset, so mode 1 starts with the text just off the left
        // edge and mode 0 starts it at the right edge.
        if (scrollMode == 1) 
            scrollOffset = textWidth;
        else
            scrollOffset = -availWidth;
    }

    public void paint(int x, int y, int left, int right, Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int clipW = g.getClipWidth();
        int viewWidth = right - left;

        g.clipRect(x, clipY, viewWidth, clipH);
        int textX = x - scrollOffset;
        super.paint(textX, y, left, right, g);

        //kiem tra xem co text nao ben trai chua
        if ((scrollMode == 0) && (textX < left) && (textX + textWidth + horizontalGap < right)) 
        {
            // In mode 0 a second copy fills the space behind the first as it leaves on the left,
            // one gap after it when the text is wider than the view, otherwise entering from the
            // right edge.
            if (textWidth > viewWidth)
            {
                textX += textWidth + horizontalGap;
            }
            else
                textX = right + (textX - left);
            super.paint(textX, y, left, right, g);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }


    protected String getTypeName() 
    {
        return "ticker";
    }

    public void applyAttributes(Style style, boolean reset) 
    {
        super.applyAttributes(style, reset);
        if (reset) 
        {
            font = style.getFont();
            align = style.getAlign();
        }
        // Style attribute 35, when present, replaces the default step of 2 pixels per advance.
        Integer step = style.getInteger(35);
        if (step != null) 
        {
            scrollStep = step.intValue();
        }
    }

    public boolean advance() 
    {
        // Returning false means nothing moved, which happens while the text is empty or not yet
        // laid out.
        if (textWidth == 0) 
        {
            return false;
        }
        if (scrollMode != 0) 
        {
            if (scrollOffset > -contentWidth) 
                scrollOffset -= scrollStep;
            else
                scrollOffset = textWidth;
        } 
        else 
        {
            if (scrollOffset < textWidth) 
                scrollOffset += scrollStep;            
            else 
            {
                // Example: textWidth 300, gap 10, step 2 turns offset 300 into -8, so the trailing
                // copy takes over without a jump; with textWidth 100 and contentWidth 200 it
                // becomes -98.
                if (textWidth > contentWidth) 
                    scrollOffset -= textWidth + horizontalGap - scrollStep;                
                else
                    scrollOffset -= contentWidth - scrollStep;                
            }
        }
        return true;
    }


    protected void onShow() 
    {
        super.onShow();
        AnimationThread.addTicker(this);
    }


    protected void onHide() 
    {
        super.onHide();
        AnimationThread.removeTicker(this);
    }
}
