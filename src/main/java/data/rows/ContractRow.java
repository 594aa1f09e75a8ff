package data.rows;

import account2.AccountBase;

import data.contract.ContractDetails;

/**
 * A table row that shows a contract: its headline, the contract and the account it is held in.
 */
public interface ContractRow {

    String getHeadline();

    ContractDetails getContractDetails();

    AccountBase getAccount();

    /**
     * The row's contract.
     */
    default ContractDetails getContract() {
        return getContractDetails();
    }

    /**
     * The row opens rows under it (a combo's legs); a plain contract row does not.
     */
    default boolean isExpandable() {
        return false;
    }

    default boolean isExpanded() {
        return false;
    }

    /**
     * The quote of the row's contract (what the details screen opens).
     */
    default model.quote.QuoteItem getQuoteItem() {
        return new model.quote.QuoteItem(getContractDetails());
    }
}
