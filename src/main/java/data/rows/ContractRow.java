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
}
