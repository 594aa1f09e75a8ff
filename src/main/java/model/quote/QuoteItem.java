package model.quote;

import contract.ContractId;
import data.contract.ContractDetails;
import data.quotes.QuoteEntry;
import utils.Logger;

import java.util.Arrays;

/**
 * A contract the user picked from a search: the texts that name it and its ConidEx. It travels between screens as
 * one text (serialize, and the constructor that takes that text). It is the contract as a watchlist names it too
 * (a ContractDetails), so a picked contract goes onto a page as it is.
 */
public class QuoteItem extends ContractDetails {
    private static final String SEPARATOR = "\u001f";

    private final String[] m_fields;

    public QuoteItem(String serialized) {
        this(Arrays.copyOf(Logger.nullToEmpty(serialized).split(SEPARATOR, -1), 12));
    }

    /**
     * The item of a watchlist entry: its symbol, type, exchange, description and ConidEx.
     */
    public QuoteItem(QuoteEntry entry) {
        this(new String[] {entry.getSymbol(), entry.getSecType(), entry.getExchange(), null, entry.getDescription(),
                entry.getLocalSymbol(), entry.getSymbol(), null, null, null, entry.getKey(), null});
    }

    private QuoteItem(String[] fields) {
        super(new ContractId(Logger.nullToEmpty(conidEx(fields))));
        fields[10] = conidEx(fields);
        m_fields = fields;
    }

    /**
     * The ConidEx of the fields: its own, else the display key where a caller puts it there (the contract selection,
     * the combo builder and the combo details name the picked contract by its key first; a contract picked among a
     * group's is "id:CF:local symbol@exchange").
     */
    private static String conidEx(String[] fields) {
        boolean own = fields[10] != null && fields[10].matches("\\d+@.*");
        return own || fields[0] == null || !fields[0].matches("\\d+(:CF:.*)?@.*") ? fields[10] : fields[0];
    }

    public QuoteItem(String displayKey, String type, String secExchange, String multiplier, String label, String label2,
                     String symbol, String upproviderIds, String closingExchanges, String openingExchanges, String conids,
                     String callPut) {
        this(new String[] {displayKey, type, secExchange, multiplier, label, label2, symbol, upproviderIds,
                closingExchanges, openingExchanges, conids, callPut});
    }

    public String getDisplaySymbol() {
        return m_fields[0];
    }

    public String getSecType() {
        return m_fields[1];
    }

    public String getExchange() {
        return m_fields[2];
    }

    public String getMultiplier() {
        return m_fields[3];
    }

    public String getLabel() {
        return m_fields[4];
    }

    public String getSecondaryLabel() {
        return m_fields[5];
    }

    /**
     * The labels together describe the contract.
     */
    public String getDescription() {
        return Logger.isEmpty(getSecondaryLabel()) ? getLabel() : Logger.nullToEmpty(getLabel()) + " " + getSecondaryLabel();
    }

    public String getSymbol() {
        return m_fields[6];
    }

    public String getBaseSymbol() {
        return getSymbol();
    }

    public String getProviderIds() {
        return m_fields[7];
    }

    /**
     * The contract's ConidEx, or null when none was given.
     */
    /**
     * The quote's id: its contract id.
     */
    public ContractId getId() {
        return getContractId();
    }

    public ContractId getContractId() {
        return Logger.isEmpty(m_fields[10]) ? null : new ContractId(m_fields[10]);
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_fields.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(Logger.nullToEmpty(m_fields[i]));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "QuoteItem[" + getSymbol() + " " + m_fields[10] + "]";
    }
}
