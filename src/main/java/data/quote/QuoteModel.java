package data.quote;

import contract.ContractId;

/**
 * The quote of the contract a news list is about (its contract id).
 */
public class QuoteModel {

    private final ContractId m_contractId;

    public QuoteModel(ContractId contractId) {
        m_contractId = contractId;
    }

    public ContractId getContractId() {
        return m_contractId;
    }
}
