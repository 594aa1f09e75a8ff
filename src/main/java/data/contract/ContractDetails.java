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

    /**
     * The key under which a contract's study market data is kept: its ConidEx.
     */
    public static String getStudyKey(account2.ContractRecord record) {
        return record.getConidExchange();
    }

    /**
     * The key that tells the contract apart on a watchlist page.
     */
    public String getSymbolKey() {
        return getKey();
    }

    /**
     * The exchange as the alert's contract condition names it.
     */
    public String getExchangeText() {
        return getExchange();
    }

    /**
     * The issuer's description (the contract's description); empty when it has none.
     */
    public String getIssuerDescription() {
        String description = getDescription();
        return description != null ? description : "";
    }

    /**
     * What follows the contract's name: the exchange's own symbol.
     */
    public String getSuffix() {
        return getLocalSymbol();
    }

    /**
     * The contract can be opened: it has a conid.
     */
    public boolean isAvailable() {
        return getConid() > 0;
    }

    /**
     * The id the details screen opens the contract by (the quote's), when it differs from its own.
     */
    public void setDetails(ContractId detailsId) {
        m_detailsId = detailsId;
    }

    public ContractId getDetailsId() {
        return m_detailsId != null ? m_detailsId : getContractId();
    }

    private ContractId m_detailsId;

    public int getConid() {
        return getContractId().getConid();
    }

    /**
     * What the contract came from, as a page's menu titles it: its description, else its symbol.
     */
    public String getOrigin() {
        String description = getDescription();
        return description != null ? description : getSymbol();
    }

    /**
     * The text that names the contract in a list editor: its ConidEx.
     */
    public String getText() {
        return getConidEx();
    }
}
