/*
 * Handles the server's reply to the registered-account query that ChatAccountScreen sends. A
 * non-empty username is stored as the third service's credentials, copied into that page's
 * editors, and the remove command is offered.
 */
package unnamed;

final class RegisteredAccountListener implements IqHandler {

    private final ChatAccountScreen owner;

    RegisteredAccountListener(ChatAccountScreen owner) {
        this.owner = owner;
    }

    public void handleResponse(XmlElement stanza) {
        final XmlElement query = stanza.getChild("query");

        // An empty username in the reply leaves settings, editors and commands unchanged.
        if (!"".equals(query.getChildText("username"))) {
            AppSettings.account.setYahooAccount(
                    query.getChildText("username"),
                    query.getChildText("password"));

            ChatAccountScreen.getIdFields(owner)[2].setText(AppSettings.account.yahooId);
            ChatAccountScreen.getPasswordFields(owner)[2].setText(AppSettings.account.yahooPassword);

            owner.addCommand(ChatAccountScreen.getRemoveButton(owner));
        }
    }
}
