package alerts.model;

import app.position.ContractItem;

/**
 * The contract of a table row, as an alert on it starts from (a portfolio row's data).
 */
public class AlertItem {

    private final ContractItem m_contract;

    public AlertItem(ContractItem contract) {
        m_contract = contract;
    }

    public ContractItem getContract() {
        return m_contract;
    }

    @Override
    public String toString() {
        return "AlertItem[" + m_contract.getSymbol() + "]";
    }
}
