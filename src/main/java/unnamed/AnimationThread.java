/*
 * The animation thread. DisplayCanvas starts one on its first show and keeps it in
 * StyleRegistry.animationThread. Every INTERVAL milliseconds it lets the current screen update itself
 * and repaints the region the screen reports. It then advances every registered item (a
 * TickerItem registers itself while it is shown) and repaints those whose advance returns true.
 */
package unnamed;

import java.util.Vector;

public class AnimationThread extends Thread {

    /**
     * Milliseconds between two animation steps.
     */
    private static final int INTERVAL = 100;

    private static final Vector tickers = new Vector();

    public AnimationThread() {
    }

    /**
     * Registers a ticker to be advanced on every step; registering it twice has no effect.
     */
    public static void addTicker(TickerItem item) {
        synchronized (tickers) {
            if (!tickers.contains(item)) {
                tickers.addElement(item);
            }
        }
    }

    public static void removeTicker(TickerItem item) {
        synchronized (tickers) {
            tickers.removeElement(item);
        }
    }

    public void run() {
        BoundsTracker dirty = new BoundsTracker();
        TickerItem[] items = new TickerItem[0];
        while (true) {
            try {
                sleep(INTERVAL);
            } catch (InterruptedException e) {
            }
            DisplayCanvas canvas = DisplayCanvas.getInstance();
            BaseScreen screen = canvas == null ? null : canvas.currentForm;
            if (screen != null && screen.shown) {
                dirty.reset();
                // A failing screen loses this step only; the thread goes on animating.
                try {
                    screen.update(System.currentTimeMillis(), dirty);
                } catch (RuntimeException e) {
                }
                if (dirty.hasPoints()) {
                    canvas.repaintRegion(dirty.getMinX(), dirty.getMinY(),
                            dirty.getWidth(), dirty.getHeight());
                }
            }
            // Copied first, so an item may register or leave while the others are advanced.
            synchronized (tickers) {
                if (items.length != tickers.size()) {
                    items = new TickerItem[tickers.size()];
                }
                tickers.copyInto(items);
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i].advance()) {
                    items[i].repaint();
                }
            }
        }
    }
}
