/*
 * Reads a contract summary from a set of FIX fields once, in the constructor, into its fields, and
 * also re-parses every field with a known tag definition into an extras buffer. Getters only
 * return stored values; getGroupName, getTitle and getSubtitle are other names for the exchange
 * code and the two descriptions.
 */
package contract;

import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTag;
import messages.fix.FixTags;

import java.util.Set;

/**
 * Provides the summary of the contract.
 */
public class ContractDescription {
    private final int conid;
    private final SecType secType;
    private final String description;
    private final String description2;
    private final String listingExchange;
    private final String marketDataAvailability;
    private final String symbol;
    private String exchangeCode;
    private final String category;
    private final String subcategory;

    private final FixMessageBuffer extras;

    public int getConid() {
        return conid;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription2() {
        return description2;
    }

    public String getListingExchange() {
        return listingExchange;
    }

    public String getMarketDataAvailability() {
        return marketDataAvailability;
    }

    public SecType getSecType() {
        return secType;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    /** The exchange under which a search lists the contract. */
    public String getGroupName() {
        return exchangeCode;
    }

    public String getTitle() {
        return description;
    }

    public String getSubtitle() {
        return description2;
    }

    public FixMessageBuffer getExtras() {
        return extras;
    }

    public ContractDescription(FixFields fields) {
        // parseConid keeps the leading digits (and a leading minus), so "12345@SMART" gives 12345;
        // a missing field or one with no leading digits gives Integer.MAX_VALUE.
        this.conid = ContractId.parseConid(FixTags.CONID.find(fields));
        // String.valueOf turns a missing value into the text "null" before the code lookup.
        this.secType = SecType.fromCode(String.valueOf(FixTags.SEC_TYPE.get(fields)));
        this.exchangeCode = FixTags.EXCHANGE.get(fields);
        this.description = FixTags.DESCRIPTION.get(fields);
        this.description2 = FixTags.DESCRIPTION2.get(fields);
        this.listingExchange = FixTags.LISTING_EXCHANGE.get(fields);
        this.marketDataAvailability = FixTags.MARKET_DATA_AVAILABILITY.get(fields);
        this.symbol = FixTags.SYMBOL.get(fields);
        this.category = FixTags.CATEGORY.get(fields);
        this.subcategory = FixTags.SUBCATEGORY.get(fields);

        this.extras = parseExtras(fields);
    }

    /**
     * Every key with a known definition is parsed and added, including those already copied into
     * the fields above; unknown keys, and values whose parse returns null, are skipped. The order
     * follows the key set's iteration.
     */
    private static FixMessageBuffer parseExtras(FixFields fields) {
        FixMessageBuffer extras = new FixMessageBuffer("");

        // The key set is cast unchecked to Integer keys; a key of another type would throw
        // ClassCastException here.
        for (Integer key : (Set<Integer>) fields.keySet()) {
            String value = fields.valueAt(key);
            FixTags.TagDefinition tag = FixTags.findDefinition(key);
            if (tag != null) {
                FixTag fixTag = tag.parse(value);
                if (fixTag != null) {
                    extras.add(fixTag);
                }
            }
        }

        return extras;
    }

    @Override
    public String toString() {
        return "ContractDescription[" +
                "conid=" + conid +
                ", secType=" + secType +

                ", symbol=" + symbol +
                ", description=" + description +
                ", description2=" + description2 +
                ", listingExchange=" + listingExchange +
                ", marketDataAvailability=" + marketDataAvailability +
                "]";
    }
}
