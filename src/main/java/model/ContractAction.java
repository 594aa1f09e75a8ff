package model;

/**
 * What a news screen can do with a related contract.
 */
public enum ContractAction {
    DETAILS, BUY, SELL
}
