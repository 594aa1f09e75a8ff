package contract;

/**
 * What a contract screen's section is given about its contract: a search result's info
 * ({@link SymbolInfo}).
 */
public interface ContractInfo {

    boolean isCombo();
}
