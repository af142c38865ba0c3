/*
 * Receives the numbered events of the chat session. Navigator reports connection, roster,
 * message and question events to the main screen through it, and the forms and chat windows
 * report their results (for example 120 close, 121 show a text, 123 set the screen an alert
 * returns to) to the screen that opened them.
 */
package unnamed;

public interface ChatListener {

    /**
     * Handles one event; info carries the event's payload (a text, a contact, a screen) or null.
     */
    void onEvent(int eventId, Object info);
}
