package session;

import account2.ContractRecord;
import account2.Control;

import contract.ContractId;

/**
 * The client's session with the trading server, as the screens reach its market data records.
 */
public class ClientSession {
    private static final ClientSession s_instance = new ClientSession();

    public static ClientSession getInstance() {
        return s_instance;
    }

    private volatile boolean m_started;

    /**
     * The platform started the session's part (the connection is made by the login).
     */
    public void start() {
        m_started = true;
    }

    /**
     * The platform ends: the session's connection is closed.
     */
    public void stop() {
        m_started = false;
        Control.getInstance().disconnect("platform stopped", false);
    }

    public boolean isStarted() {
        return m_started;
    }

    /**
     * The broker's own links and phone numbers (a private label), as the session's login reply named them
     * ("plLinks", "plPhones": title=target pairs separated by commas); empty lists when it named none.
     */
    public void fetchPrivateLabelInfo(app.scan.ScanListener listener) {
        auth.session.LoginData data = atws.shared.app.BaseClient.getInstance().getLoginData();
        login.LoginParams params = data != null ? data.getParams() : null;
        listener.onResults(linkEntries(params != null ? params.get("plLinks") : null, false),
                linkEntries(params != null ? params.get("plPhones") : null, true));
    }

    @SuppressWarnings("unchecked")
    private static utils.ObjectList linkEntries(String text, boolean phone) {
        utils.ObjectList entries = new utils.ObjectList();
        if (text != null) {
            for (String pair : text.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    entries.add(new privatelabel.LinkEntry(pair.substring(0, eq), pair.substring(eq + 1), phone));
                }
            }
        }
        return entries;
    }

    /**
     * The record of a contract, made on first use.
     */
    public ContractRecord findContract(ContractId contractId) {
        return Control.getInstance().findContractSimple(contractId.getFullId());
    }
}
