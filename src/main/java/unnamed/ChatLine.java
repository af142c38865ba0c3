/*
 * Holds one chat message with its sender and text, stamped with the current time when it is
 * constructed.
 */
package unnamed;

public class ChatLine {
	public long timestamp;
	public boolean important = false;
	public String from;
	private String text;
	
	public ChatLine(int alert, String from, String text) {
	    this.from = from;
	    this.text = text;
	    this.timestamp = TimeUtils.currentTimeMillis();
	    // An alert level of 10 or more marks the line important; lower levels leave it false.
	    if (alert >= 10) {
	        important = true;
	    }
	}
	
	public String getTimeText() {
	    return TimeUtils.formatTime(timestamp);
	}

	public String getBody() {
		return text;
	}
}
