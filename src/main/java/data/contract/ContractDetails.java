package data.contract;

import contract.ContractId;
import data.quotes.QuoteEntry;

/**
 * A contract as a watchlist row names it: its conid and exchange.
 */
public class ContractDetails extends QuoteEntry {

    public ContractDetails(int conid, String exchange) {
        this(new ContractId(conid, exchange));
    }

    public ContractDetails(ContractId contractId) {
        super(contractId);
    }

    public int getConid() {
        return getContractId().getConid();
    }
}
