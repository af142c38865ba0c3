/*
 * Shows short notices through one shared alert that stays until dismissed and then leads to the
 * given screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;

/**
 * Alert dùng chung để hiển thị thông báo ngắn.
 */
public class InfoAlert extends AlertScreen {
	/**
	 * Built once with the notification style; show changes only its text.
	 */
	private static InfoAlert shared=new InfoAlert(null, StyleRegistry.notificationAlert);
	public InfoAlert(String message, Style style){
		super(null, message, null, null,style);
		// A FOREVER timeout keeps the alert up until the user dismisses it.
		setTimeout(Alert.FOREVER);
	}
	public InfoAlert(String message){
		this(message,null);
	}
	
	/**
	 * Because the instance is shared, a second call replaces the text of an alert that is still
	 * showing.
	 */
	public static void show(String text, View nextScreen){
		shared.setText(text);
		showOn(DisplayCanvas.getInstance(), shared, nextScreen);
	}
}
