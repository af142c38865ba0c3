/*
 * Adapts a ValueCallback so that each callback adds a copy of the stored message's text to the
 * display's message queue.
 */
package unnamed;

/**
 * Khi được gọi lại, đưa một bản sao của tin nhắn vào hàng đợi hiển thị.
 */
final class MessageEventHandler implements ValueCallback {

	private final Message message;
	private final MenuActions screen;
	MessageEventHandler(MenuActions s, Message m){
		screen=s;
		message=m;
	}
	/**
	 * All three arguments are ignored; every call enqueues a fresh Message built from the captured
	 * text.
	 */
	public void accept(String mess, Object obj, Object obj2) {
		Message r=new Message(message.text);
		DisplayCanvas.getInstance().enqueueMessage(r);
	}
	
}
