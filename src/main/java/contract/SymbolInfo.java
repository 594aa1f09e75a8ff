/*
 * Holds one symbol search result and derives from its sec type code which features apply, such as
 * earnings, option stats or combo legs. The display description is built once in the constructor
 * by buildDescription, which picks the parts to join by sec type and, for futures, by whether the
 * session is paper trading. fromRecord reuses the same builder to describe a stored contract
 * record.
 */
package contract;

import account2.Control;
import account2.ContractRecord;
import utils.Logger;

public class SymbolInfo implements ContractInfo {
    private final ContractId conidEx;
    private final String exchange;
    private final String secType;
    private final String availableComboTypes;

    private final String description;

    private final String symbol;

    private final String companyName;
    private final String category;
    private final String subcategory;
    private final String localSymbol;

    public String getDescription() {
        return description;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public String getSecType() {
        return secType;
    }

    public String getAvailableComboTypes() {
        return availableComboTypes;
    }

    public boolean hasAvailableComboTypes() {
        return !Logger.isEmpty(availableComboTypes);
    }

    /**
     * A combo either by the BAG code or by a contract id whose parsed legs are non-empty.
     */
    public boolean isCombo() {
        return SecType.BAG.equals(SecType.fromCode(secType)) || (conidEx != null && conidEx.hasCombos());
    }

    /** The derivative sec types of the contract (options, futures) the details screen offers. */
    public String getSecTypes() {
        return availableComboTypes;
    }

    public boolean hasLegs() {
        return isCombo();
    }

    /** A combo's legs, as its symbol names them ("BUY 1 X<br>SELL 2 Y"). */
    public String getLegsString() {
        return symbol;
    }

    /** A stock reports earnings. */
    public boolean hasEarnings() {
        return SecType.STOCK.equals(SecType.fromCode(secType));
    }

    public boolean hasOptionStats() {
        return isOptionable();
    }

    /** Volume, open and close beyond the quote: not for forex, bonds and bills. */
    public boolean hasAdditionalStats() {
        // True for every sec type except those isForex or isBondOrBill accept.
        return !isForex() && !isBondOrBill();
    }

    public boolean isFuture() {
        return SecType.FUTURE.equals(SecType.fromCode(secType));
    }

    public boolean isOptionable() {
        // Requires a non-index type and a code that SecType reports as supported.
        return SecType.fromCode(secType).isNotIndex() && SecType.isSupportedCode(secType);
    }

    public boolean isForex() {
        return SecType.FOREX.equals(SecType.fromCode(secType));
    }

    public boolean isBondOrBill() {
        return SecType.isBondOrBill(SecType.fromCode(secType));
    }

    public String getCompanyName() {
        return companyName;
    }

    public ContractId getConidEx() {
        return conidEx;
    }

    public ContractId getContractId() {
        return getConidEx();
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public SymbolInfo(String symbol, String category, String subcategory, String exchange, String secType, String companyName, String localSymbol, String availableComboTypes, ContractId conidEx) {
        // secType and conidEx are set before describe runs, because buildDescription reads the
        // conidEx field through describe; setting them later would miss legs that only the
        // contract id holds.
        this.secType = secType;
        this.conidEx = conidEx;

        this.description = describe(symbol, category, subcategory, exchange, secType, localSymbol);
        this.exchange = exchange;
        this.availableComboTypes = availableComboTypes;
        this.companyName = companyName;
        this.symbol = symbol;
        this.category = category;
        this.subcategory = subcategory;
        this.localSymbol = localSymbol;
    }

    private String describe(String symbol, String category, String subcategory, String exchange, String secType, String localSymbol) {
        return buildDescription(symbol, category, subcategory, secType, localSymbol, conidEx);
    }

    
    /**
     * Examples: a stock with category "Apple" gives "Apple", or its symbol when there is no
     * category; an option with category "AAPL", subcategory "JAN" and local symbol "C150" gives
     * "AAPL JAN C150". A bond gives its category alone, which may be null.
     */
    public static String buildDescription(String symbol, String category, String subcategory, 
    	String secType, String localSymbol, ContractId conidEx)
    {
        String description;
        SecType type = SecType.fromCode(secType);
        if (type == SecType.BAG || (conidEx != null && conidEx.hasCombos())) {
            // Combos skip the subcategory and join only the category and the local symbol.
            description = joinNonEmpty(category, null, localSymbol);
        } else if (type == SecType.STOCK || type == SecType.SBL || type == SecType.INDEX) {
            description = Logger.isNotEmpty(category) ? category : symbol;
        } else if (type == SecType.FUTURE) {
            // The paper-trading state is read from the Control singleton on each call; outside
            // paper trading a future shows just its category.
            if (Control.getInstance().getReadOnlyState().isPaperTrading()) {
                description = joinNonEmpty(Logger.isNotEmpty(subcategory) ? subcategory : symbol, category, localSymbol);
            } else {
                description = category;
            }
        } else if (type == SecType.OPTION || type == SecType.FUTURES_OPTION || type == SecType.WARRANT || type == SecType.FOREX) {
            description = joinNonEmpty(category, subcategory, localSymbol);
        } else if (type == SecType.BOND) {
            //for BOND use category
            description = category;
        } else {
            description = joinNonEmpty(category, subcategory, localSymbol);
        }

        return description;
    }
    
    /**
     * Joins with single spaces, skipping a null or empty s2 or s3; an empty s1 still leaves the
     * separator, so (null, "B", "C") gives " B C". Never returns null.
     */
    public static String joinNonEmpty(String s1, String s2, String s3) {
        StringBuffer result = new StringBuffer();

        result.append((Logger.isNotEmpty(s1)) ? s1 : "");
        if (Logger.isNotEmpty(s2)) {
            result.append(" ").append(s2);
        }
        if (Logger.isNotEmpty(s3)) {
            result.append(" ").append(s3);
        }
        return result.toString();
    }

    /**
     * The symbol's description of a contract record (fromRecord); null for none.
     */
    public static String symbolOf(ContractRecord record) {
        // A null record yields null instead of reaching fromRecord.
        return record != null ? fromRecord(record) : null;
    }

    /**
     * Creates a description of the symbol of a contract record.
     * @param record contract record to create a description from
     * @return description of the symbol
     */
    public static String fromRecord(ContractRecord record) {
        String description;

        // The record's fields are passed in shifted roles: the symbol is the details' underlying
        // (or the local symbol when there are no details), the category is the local symbol, the
        // subcategory is the record description and the local symbol is the suffix. With details
        // whose underlying is null, the symbol stays null with no fallback.
        ContractDetails details = record.getDetails();

        String underlyingDetails = details != null ? details.getUnderlying() : null;
        String localSymbol = record.getLocalSymbol();

        description = buildDescription(details != null ? underlyingDetails : localSymbol, localSymbol, record.getDescription(), record.getSecTypeCode(), record.getSuffix(), record.getContractId());

        return description;
    }
    
    @Override
    public String toString() {
        return "Symbol: " + symbol + " ConidEx: " + conidEx + " Exchange: " + exchange + " SecType: " + secType + " Description: " + description + ", " + category + ", " + subcategory + ", " + companyName + ", " + localSymbol + " Avail combo types: " + availableComboTypes;
    }
}
