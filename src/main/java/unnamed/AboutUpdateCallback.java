/*
 * Adapts a ValueCallback so that each callback adds a copy of the stored message's text to the
 * display's message queue.
 */
package unnamed;

/**
 * Khi được gọi lại, đưa một bản sao của tin nhắn vào hàng đợi hiển thị.
 */
final class AboutUpdateCallback implements ValueCallback {

	private final AboutScreen message;
	private final MenuActions screen;
	AboutUpdateCallback(MenuActions s, AboutScreen m){
		screen=s;
		message=m;
	}
	/**
	 * All three arguments are ignored; every call enqueues a fresh AboutScreen built from the captured
	 * text.
	 */
	public void accept(String key, Object from, Object value) {
		AboutScreen about=new AboutScreen(message.text);
		DisplayCanvas.getInstance().showLater(about);
	}
	
}
