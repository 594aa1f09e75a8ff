package account;

import messages.FeaturesMessage;

/**
 * A reply to an on-demand or managed account request: its message type and its account list.
 */
public class AccountMessage {
    private final String type;
    private final AccountList accounts;
    private final String brokerCode;

    public AccountMessage(FeaturesMessage message) {
        type = message.getType();
        accounts = new AccountList(message);
        brokerCode = messages.fix.FixTags.brokerCode.get(message.getFields());
    }

    /**
     * The broker code of a white-labelled user's login (its account update), or null.
     */
    public String getBrokerCode() {
        return brokerCode;
    }

    public String getType() {
        return type;
    }

    public AccountList getAccounts() {
        return accounts;
    }
}
