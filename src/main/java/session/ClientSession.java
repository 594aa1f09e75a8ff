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
     * The record of a contract, made on first use.
     */
    public ContractRecord findContract(ContractId contractId) {
        return Control.getInstance().findContractSimple(contractId.getFullId());
    }
}
