/*
 * Shows a full-screen waiting indicator while a connection is attempted: a caption with growing
 * dots and an animation whose frames are cut from one image. A single instance is created lazily
 * by getInstance and dropped in onCommand, so the next request builds a fresh screen. update
 * advances the frame counter on every second call, paint draws from it, and onCommand, which gets
 * the screen's own commands and its timeout, leaves for the screen stored in nextDisplayable.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConnectingScreen extends unnamed.AlertScreen implements ActionListener
{
    static ConnectingScreen instance;
    public static ConnectingScreen getInstance() {
        if (instance == null)
            instance = new ConnectingScreen ("/connect.png", 4);
        return instance;
    }

	private unnamed.CommandItem cancelCommand;

	private java.util.Vector frames;

	private int frameTick;

	private String caption;

	private int tickCounter = 0;

	private ConnectingScreen(java.lang.String resourceName, int frameCount) {
		 super(null);
                 cancelCommand = new unnamed.CommandItem("Hủy", CommandItem.CANCEL, 0);
		this.frameTick = 0;
		this.setCommand(cancelCommand);
		this.setTimeout(24000);
		this.setCommandListener(this);
		this.caption = "Đang kết nối";
		setMessage("Vui lòng chờ");
		try {
			Image image = Image.createImage(resourceName);
			frames = new Vector( frameCount );
			// the image holds the animation frames stacked vertically
			int frameHeight = image.getHeight() / frameCount;
			for (int i = 0; i < frameCount; i++)
				frames.addElement(new ClippedImage(image, 0, frameHeight * i, image.getWidth(), frameHeight));
		}
		catch (IOException ignore) {}
	}

	/**
	 * Does nothing unless nextDisplayable is set. Cancel returns straight to that screen; any
	 * other command shows the connection-failure alert over it. Either way, a ChatAccountScreen
	 * target first gets event 200.
	 */
	public void onCommand(unnamed.CommandItem command, unnamed.View screen) {
		if (nextDisplayable == null)
			return;
                if (nextDisplayable instanceof unnamed.ChatAccountScreen){
                    ((unnamed.ChatAccountScreen)nextDisplayable).onEvent( 200, null);
                }
                
                    
		instance = null;
		if (command == cancelCommand) {
			StyleRegistry.canvas.setCurrentScreen(nextDisplayable);
		}
		else {
			unnamed.InfoAlert.show ("Không thể kết nối vào Internet hoặc mạng quá chậm. Hãy thử lại, hoặc liên hệ với nhà cung cấp dịch vụ của bạn để được hướng dẫn cài đặt Internet. Chú ý: Có thể kết nối mặc định được thiết đặt sai.", nextDisplayable);
		}
		nextDisplayable = null;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void update(long time, BoundsTracker dirty)
	{
		super.update(time, dirty);

		tickCounter++;
		if (tickCounter % 2 == 0)
		{
			frameTick++;
			advanceFrame();
		}		
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(255, 255, 255);
		final int w = getWidth();
		final int h = getHeight();
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFAAFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		if (caption != null)
		{
			String ellipsis = "...";
			// With phase p = (frameTick / 3) % 3 and caption length L, the substring of
			// dots+caption+dots runs from 2 - p to L + 4 + p, so p = 0, 1, 2 gives one, two, three
			// dots on each side; each phase lasts three frame ticks.
			String drawtext = ( ellipsis + caption + ellipsis ).
					substring((2 - (frameTick / 3) % 3), caption.length() + 4 + ((frameTick / 3) % 3));

			g.drawString(drawtext, w >> 1, h / 3, Graphics.BASELINE | Graphics.HCENTER);
		}
		ClippedImage frame = (ClippedImage) frames.elementAt(frameTick % frames.size());
		frame.draw(g, (w - frame.width) / 2, ((h * 2) / 3) - (frame.height / 2));
	}
}
