/*
 * Security types as a fixed set of shared instances, each with a code, a display name and a wire
 * name, registered by code when created. fromCode looks types up in that registry and falls back
 * to NO_TYPE. Static lists mark which types are supported, searchable, priceable or derivative.
 * Codes are joined and split with semicolons, and equality compares codes only.
 */
package contract;

import utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import text.MessageLookup;

public class SecType {
    /**
     * Filled by the constructor, so it must be initialized before the constants below; a later
     * type with the same code would replace the earlier entry.
     */
    private static final Hashtable byCode = new Hashtable();

    /**
     * Registered under the empty code, but fromCode returns it for empty input before any lookup.
     */
    public static final SecType NO_TYPE = new SecType("", "");
    public static final SecType STOCK = new SecType("STK", "Stock", MessageLookup.get(MessageLookup.STOCK));
    public static final SecType FUTURE = new SecType("FUT", "Futures", MessageLookup.get(MessageLookup.FUTURES));
    public static final SecType OPTION = new SecType("OPT", "Options", MessageLookup.get(MessageLookup.OPTIONS));
    public static final SecType INDEX = new SecType("IND", "Index", MessageLookup.get(MessageLookup.INDEX));
    public static final SecType FUTURES_OPTION = new SecType("FOP", "Futures Options", MessageLookup.get(MessageLookup.FUTURES_OPTIONS));
    public static final SecType WARRANT = new SecType("WAR", "Warrant", MessageLookup.get(MessageLookup.WARRANT));
    public static final SecType FOREX = new SecType("CASH", "Forex", MessageLookup.get(MessageLookup.FOREX));
    public static final SecType BAG = new SecType("BAG", "BAG", MessageLookup.get(MessageLookup.BAG));
    /**
     * Built with two arguments, so its wire name equals its localized display name.
     */
    public static final SecType IOPTION = new SecType("IOPT", MessageLookup.get(MessageLookup.IOPT));

    /**
     * These types have no localized name: the display name and the wire name are the same literal.
     */
    public static final SecType CFD = new SecType("CFD", "CFD");
    public static final SecType COMMODITY = new SecType("CMDTY", "Commodity");
    public static final SecType FORWARD = new SecType("FWD", "Forward");
    public static final SecType INT_BAG = new SecType("Int BAG", "Int Comb");
    public static final SecType BOND = new SecType("BOND", "Bond");
    public static final SecType BILL = new SecType("BILL", "Bill");
    public static final SecType FIXED = new SecType("FIXED", "Fixed");
    public static final SecType FUND = new SecType("FUND", "Fund");
    public static final SecType SBL = new SecType("SLB", "SBL");

    /** The short names the contract details screen uses. */
    public static final SecType STK = STOCK;
    public static final SecType FUT = FUTURE;
    public static final SecType OPT = OPTION;
    public static final SecType FOP = FUTURES_OPTION;

    /**
     * Returned as they are by the getters; lists from Arrays.asList reject add and remove but
     * still allow set.
     */
    private static final List<SecType> SUPPORTED_TYPES = Arrays.asList(STOCK, FUTURE, OPTION, INDEX, FUTURES_OPTION, WARRANT, FOREX, COMMODITY, CFD, BAG, IOPTION, BOND, BILL);
    private static final List<SecType> SEARCH_TYPES = Arrays.asList(STOCK, INDEX, OPTION, FUTURE, FUTURES_OPTION, COMMODITY, CFD, WARRANT);
    private static final List<SecType> PRICEABLE_TYPES = Arrays.asList(STOCK, OPTION, FUTURE, COMMODITY, CFD, WARRANT);

    /**
     * Unlike isOptionOrWarrant, this list also includes IOPTION.
     */
    private static final List<SecType> DERIVATIVE_TYPES = Arrays.asList(OPTION, WARRANT, IOPTION, FUTURES_OPTION);

    private final String code;
    private final String displayName;
    private final String wireName;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWireName() {
        return wireName;
    }

    /**
     * Uses the display name as the wire name as well.
     */
    private SecType(String code, String displayName) {
        this(code, displayName, displayName);
    }

    private SecType(String code, String displayName, String wireName) {
        this.code = code;
        this.displayName = displayName;
        this.wireName = wireName;

        byCode.put(code, this);
    }

    public static SecType fromCode(String code) {
        if (Logger.isEmpty(code)) {
            return NO_TYPE;
        }
        SecType t = (SecType) byCode.get(code);

        // An unknown code such as "XYZ" gives NO_TYPE, never null.
        return t != null ? t : NO_TYPE;
    }

    @Override
    public String toString() {
        return code;
    }

    public boolean isNotIndex() {
        return this != INDEX;
    }

    public boolean isBag() {
        // equals compares codes, so any instance with the code "BAG" matches.
        return BAG.equals(this);
    }

    public boolean isDerivative() {
        return DERIVATIVE_TYPES.contains(this);
    }

    /**
     * True for OPTION, WARRANT and FUTURES_OPTION but not for IOPTION.
     */
    public boolean isOptionOrWarrant() {
        return OPTION.equals(this) || WARRANT.equals(this) || FUTURES_OPTION.equals(this);
    }

    public boolean isWarrantOrOption() {
        return OPTION.equals(this) || FUTURES_OPTION.equals(this) || WARRANT.equals(this);
    }

    public boolean matchesCode(String secType) {
        return code.equals(secType);
    }

    public static boolean isSupportedCode(String code) {
        SecType t = fromCode(code);
        // Unknown codes map to NO_TYPE, which is not in the supported list, so they give false.
        return t != null && isSupportedType(t);
    }

    public static boolean isSupportedType(SecType t) {
        return SUPPORTED_TYPES.contains(t);
    }

    public static List<SecType> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    public static List<SecType> getSearchTypes() {
        return SEARCH_TYPES;
    }

    public static List<SecType> getPriceableTypes() {
        return PRICEABLE_TYPES;
    }

    /**
     * Splits on semicolons, and unknown or empty parts become NO_TYPE entries instead of being
     * dropped, so "STK;;OPT" gives STOCK, NO_TYPE, OPTION. A null string gives an empty list.
     */
    public static List<SecType> parseList(String str) {
        ArrayList<SecType> rc = new ArrayList<SecType>();
        if (str != null) {
            final String[] parts = str.split(";");
            for (String part : parts) {
                SecType t = SecType.fromCode(part);
                if (t != null) {
                    rc.add(t);
                }
            }
        }
        return rc;
    }

    /** The sec types a company search offers (the search types). */
    public static List<SecType> companySearchTypes() {
        return getSearchTypes();
    }

    public static String toCodes(List<SecType> list) {
        return joinCodes(list);
    }

    /**
     * A contract of the type can be traded: a known type other than an index.
     */
    public static boolean isTradable(SecType type) {
        return type != null && type != NO_TYPE && type != INDEX;
    }

    public boolean canTrade() {
        return isTradable(this);
    }

    /**
     * No market of the type is open to the user here: an unknown type.
     */
    public boolean isClosed() {
        return this == NO_TYPE;
    }

    /**
     * Joins codes with semicolons and no trailing one, so [STOCK, OPTION] gives "STK;OPT" and an
     * empty list gives an empty string. For known codes parseList reverses it.
     */
    public static String joinCodes(List<SecType> list) {
        String rc = new String();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                rc += ";";
            }
            rc += list.get(i).getCode();
        }

        return rc;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SecType secType = (SecType) o;

        // Only the code counts, so two instances with the same code are equal.
        return Logger.equalStrings(code, secType.code);
    }

    public static boolean isBondOrBill(SecType type) {
        return BOND.equals(type) || BILL.equals(type);
    }
}
