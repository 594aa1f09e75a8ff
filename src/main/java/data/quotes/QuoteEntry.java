package data.quotes;

import contract.ContractId;
import utils.Logger;

/**
 * One contract of a watchlist page: its id, the texts its row shows (copied from the contract's record as they come)
 * and its place in the page. The entries of the pages are data.contract.ContractDetails.
 */
public abstract class QuoteEntry {
    private final ContractId m_contractId;
    private String m_symbol;
    private String m_secondarySymbol;
    private String m_secType;
    private String m_currency;
    private String m_exchange;
    private String m_bidCode;
    private String m_yearlyHigh;
    private String m_yearlyLow;
    private String m_businessDescription;
    private String m_underlyingDescription;
    private String m_optionDescription;
    private Integer m_rank;
    private int m_position = -1;

    protected QuoteEntry(ContractId contractId) {
        m_contractId = contractId;
        m_exchange = contractId.getExchange();
        m_secType = contractId.getSecType();
    }

    public ContractId getContractId() {
        return m_contractId;
    }

    /**
     * The contract's key (its ConidEx), which tells the entries of a page apart.
     */
    public String getKey() {
        return m_contractId.getFullId();
    }

    /**
     * Tells apart two rows of one contract.
     */
    public String getSecondaryKey() {
        return m_secondarySymbol;
    }

    /**
     * The text under the symbol: the business description, else the underlying's.
     */
    public String getDescription() {
        return Logger.isNotEmpty(m_businessDescription) ? m_businessDescription : m_underlyingDescription;
    }

    /**
     * A row shows an icon once its contract is described.
     */
    public boolean hasIcon() {
        return Logger.isNotEmpty(getDescription());
    }

    public String getSymbol() {
        return m_symbol;
    }

    /** The symbol, with the exchange's own symbol after it when full. */
    public String getSymbol(boolean full) {
        return full && Logger.isNotEmpty(m_secondarySymbol) ? getSymbol() + " " + m_secondarySymbol : getSymbol();
    }

    public void setSymbol(String symbol) {
        m_symbol = symbol;
    }

    public void setSecondarySymbol(String secondarySymbol) {
        m_secondarySymbol = secondarySymbol;
    }

    public String getSecType() {
        return m_secType;
    }

    public void setSecType(String secType) {
        m_secType = secType;
    }

    public String getCurrency() {
        return m_currency;
    }

    public void setCurrency(String currency) {
        m_currency = currency;
    }

    public String getExchange() {
        return m_exchange;
    }

    public void setExchange(String exchange) {
        m_exchange = exchange;
    }

    public void setBidCode(String bidCode) {
        m_bidCode = bidCode;
    }

    public void setYearlyHigh(String yearlyHigh) {
        m_yearlyHigh = yearlyHigh;
    }

    public void setYearlyLow(String yearlyLow) {
        m_yearlyLow = yearlyLow;
    }

    public void setBusinessDescription(String businessDescription) {
        m_businessDescription = businessDescription;
    }

    public void setUnderlyingDescription(String underlyingDescription) {
        m_underlyingDescription = underlyingDescription;
    }

    public String getOptionDescription() {
        return m_optionDescription;
    }

    public void setOptionDescription(String optionDescription) {
        m_optionDescription = optionDescription;
    }

    public Integer getRank() {
        return m_rank;
    }

    public void setRank(Integer rank) {
        m_rank = rank;
    }

    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        m_position = position;
    }

    /** The place of the entry's row as the user sorted the page (-1: the page's own order). */
    public void setRowIndex(int index) {
        setPosition(index);
    }

    public String getConidEx() {
        return getKey();
    }

    /** The exchange's own symbol of the contract, which the row shows under its symbol. */
    public String getLocalSymbol() {
        return m_secondarySymbol;
    }

    /** A row of a contract opens its details; one without a contract id does not. */
    public boolean isSelectable() {
        return Logger.isNotEmpty(getKey());
    }

    @Override
    public String toString() {
        return m_contractId.getFullId();
    }
}
