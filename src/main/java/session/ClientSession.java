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

    /**
     * The record of a contract, made on first use.
     */
    public ContractRecord findContract(ContractId contractId) {
        return Control.getInstance().findContractSimple(contractId.getFullId());
    }
}
