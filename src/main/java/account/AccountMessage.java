package account;

import messages.FeaturesMessage;

/**
 * A reply to an on-demand or managed account request: its message type and its account list.
 */
public class AccountMessage {
    private final String type;
    private final AccountList accounts;

    public AccountMessage(FeaturesMessage message) {
        type = message.getType();
        accounts = new AccountList(message);
    }

    public String getType() {
        return type;
    }

    public AccountList getAccounts() {
        return accounts;
    }
}
