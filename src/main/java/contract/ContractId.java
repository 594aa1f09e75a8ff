package contract;

import com.connection.util.FieldReader;
import utils.Logger;
import utils.MessageBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ContractId is a representation of the ConidEx and its attributes.
 * The class provides a parser to unpack the id represented as a string
 * into more usable components.
 * <p>
 * There are two ConidEx string formats in use.
 * <p>
 * The first contains only the ConId and the exchange:
 * <blockquote><pre>
 *                         &lt;ConId&gt;@&lt;exchange&gt;
 * </pre></blockquote>
 * <p>
 * The second is used to represent the combo contract:
 * <blockquote><pre>
 *                         &lt;ConidEx&gt;;&lt;sec type&gt;;&lt;listing exchange&gt;;&lt;legs list&gt;
 * </pre></blockquote>
 * For example:
 * <blockquote><pre>
 *                         46309117@SMART;COMB;SMART;46309117/+1,47390110/-1
 * </pre></blockquote>
 * The legs are separated by commas and use the format
 * <code>&lt;ConidEx&gt;/&lt;ratio&gt;</code>.
 */
public class ContractId {

    private final int conid;
    private final String exchange;
    private final String secType;
    private final String listingExchange;
    private final String underlying;
    private String fullId;
    private List<ComboLeg> combos;

    public int getConid() {
        return conid;
    }

    public String getExchange() {
        return exchange;
    }

    public String getSecType() {
        return secType;
    }

    public String getListingExchange() {
        return listingExchange;
    }

    public String getFullId() {
        return fullId;
    }

    public boolean hasFullId() {
        return fullId != null && fullId.length() > 0;
    }

    /**
     * The id names its exchange (conid@exchange).
     */
    public boolean hasConidExchange() {
        return exchange != null && !exchange.isEmpty();
    }

    public String getConidExchange() {
        return fullId;
    }

    public boolean hasCombos() {
        return combos != null && combos.size() > 0;
    }

    /**
     * A combo: its id lists legs.
     */
    public boolean isCombo() {
        return hasCombos();
    }

    /**
     * A forex pair: it is quoted by its bid and ask rather than a last price.
     */
    public boolean showsBidAsk() {
        return SecType.FOREX.matchesCode(getSecType());
    }

    public boolean hasUnderlying() {
        return Logger.isNotEmpty(underlying);
    }

    public ContractId(int conid, String exchange) {
        this.conid = conid;
        this.exchange = exchange;
        // This form has no sec type, listing exchange, underlying or legs, so hasCombos is false.
        this.fullId = MessageBuilder.build(this.conid, this.exchange);
        this.secType = null;
        this.listingExchange = null;
        this.underlying = null;
    }

    public ContractId(String conidEx) {
        this(conidEx, true);
    }

    /**
     * When preserveConidEx is true the SMART part is stripped first, and conid, exchange and legs
     * come from the stripped id. The underlying is always taken from the unstripped string.
     */
    public ContractId(String conidEx, boolean preserveConidEx) {

        //Note: replace "SMART" substring in this.fullId
        this.fullId = (preserveConidEx) ? stripSmart(conidEx) : conidEx;
        this.conid = parseConid(this.fullId);
        this.exchange = extractExchange(this.fullId);
        this.underlying = extractUnderlying(conidEx);

        // The first ';' field is the ConidEx, already parsed for conid and exchange, so it is
        // skipped.
        FieldReader r = new FieldReader(this.fullId, ";", true);
        //first part should contain conid and exchange and is already parsed
        r.next();

        if (r.hasNext()) {
            this.secType = r.next();
            this.listingExchange = r.next();

            String combo = r.next();
            // A missing legs field becomes an empty string and yields no legs. Each leg has the
            // form "<ConidEx>/<ratio>".
            r = new FieldReader(Logger.nullToEmpty(combo), ",");
            while (r.hasNext()) {
                String legString = r.next();
                ComboLeg leg = new ComboLeg(legString);
                getCombos().add(leg);
            }
        } else {
            this.secType = null;
            this.listingExchange = null;
        }
    }

    /**
     * Removes "SMART" (found case-insensitively) together with the character before it,
     * such as "@SMART", from the contract id. An id starting with "SMART" is returned unchanged.
     *
     * @param contractId contract id to strip
     * @return contract id without the "SMART" part
     */
    public static String stripSmart(String contractId) {
        // For "46309117@SMART;COMB;SMART;46309117/+1", start is 9 and every "@SMART" is removed,
        // giving "46309117;COMB;SMART;46309117/+1". The ";SMART" stays because replace matches
        // only the exact substring taken at the first hit.
        int start = contractId.toUpperCase().indexOf("SMART".toUpperCase());
        return start > 0 ? contractId.replace(contractId.substring(start - 1, start + "SMART".length()), "") : contractId;
    }

    /**
     * Created lazily. Calling this leaves an empty list, and hasCombos stays false until a leg is
     * added.
     */
    public List<ComboLeg> getCombos() {
        if (combos == null) {
            combos = new ArrayList<ComboLeg>();
        }
        return combos;
    }

    /** Trading in the contract is halted: its record's state is 5 (as the server sends it). */
    public boolean isHalted() {
        account2.ContractRecord record = account2.Control.getInstance().findContractSimple(getFullId());
        return record != null && record.getPriceState() == 5;
    }

    /**
     * The combo's legs, each with the record of its contract.
     */
    public List<Leg> getLegs() {
        List<Leg> legs = new ArrayList<Leg>();
        for (ComboLeg leg : getCombos()) {
            legs.add(new Leg(leg.getContract(), leg.getRatio()));
        }
        return legs;
    }

    @Override
    public String toString() {
        return fullId;
    }

    /**
     * Exchange and fullId compare case-insensitively, with null treated as empty. Sec type and
     * legs count only through fullId.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        ContractId thatId = (ContractId) that;

        //if conid not equal, return false, else continue
        if (getConid() != thatId.conid) return false;
        if (!Logger.nullToEmpty(exchange).equalsIgnoreCase(Logger.nullToEmpty(thatId.exchange))) return false;
        if (!Logger.nullToEmpty(fullId).equalsIgnoreCase(Logger.nullToEmpty(thatId.fullId))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return getConid();
    }

    /**
     * Legs match on conid alone. Exchange is ignored, and a null argument gives false.
     */
    public boolean hasCombo(ContractId contractId) {
        if (contractId != null) {
            Iterator<ComboLeg> iterator = getCombos().iterator();
            while (iterator.hasNext()) {
                ComboLeg leg = iterator.next();
                if (contractId.getConid() == leg.getContract().getConid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always emits three ';' separators, even when sec type or listing exchange is null. Legs are
     * comma-joined with no trailing separator.
     */
    public static String formatFullId(ContractId contract) {
        StringBuffer result = new StringBuffer(MessageBuilder.build(contract.getConid(), contract.getExchange()));
        result.append(";");
        result.append(Logger.nullToEmpty(contract.getSecType())).append(";");
        result.append(Logger.nullToEmpty(contract.getListingExchange())).append(";");

        List<ComboLeg> combos = contract.getCombos();
        for (int i = 0; i < combos.size(); i++) {
            ComboLeg leg = combos.get(i);
            ContractId legContract = leg.getContract();
            result.append((i > 0) ? "," : "").append(MessageBuilder.build(legContract.getConid(), legContract.getExchange()));
            int ratio = leg.getRatio();
            // Positive ratios get an explicit '+' and others do not: 1 gives "/+1", -1 gives
            // "/-1", 0 gives "/0".
            result.append(String.valueOf('/')).append((ratio > 0) ? "+" + String.valueOf(ratio) : String.valueOf(ratio));
        }
        return result.toString();
    }

    /**
     * Reads leading digits, with a '-' allowed only as the first character, and stops at the first
     * other character: "46309117@SMART" gives 46309117. Null, empty, no digits, a lone "-" or an
     * int overflow give Integer.MAX_VALUE.
     */
    public static int parseConid(String conidEx) {
        int conid = Integer.MAX_VALUE;

        if (!Logger.isEmpty(conidEx)) {
            StringBuffer conidSb = new StringBuffer();
            for (int i = 0, len = conidEx.length(); i < len; i++) {
                char c = conidEx.charAt(i);
                if (Character.isDigit(c) || (i == 0 && c == '-')) {
                    conidSb.append(c);
                } else {
                    break;
                }
            }

            try {
                conid = Integer.parseInt(conidSb.toString());
            } catch (NumberFormatException e) {
                //wrong conid format
            }
        }

        return conid;
    }

    /**
     * The conid part of a conidEx as text, or null when it has none.
     */
    public static String parseConidText(String conidEx) {
        int conid = parseConid(conidEx);
        return conid == Integer.MAX_VALUE ? null : Integer.toString(conid);
    }

    public static String extractExchange(String conidEx) {
        String exchange = "";

        if (Logger.isEmpty(conidEx)) return exchange;

        // The exchange is the text after the first '@' up to the first ';', or to the end when
        // there is no ';'. "46309117@SMART;COMB" gives "SMART". No '@' gives "".
        int exchangeStart = conidEx.indexOf('@');
        if (exchangeStart > -1) {
            //determine stopping character (general ConidEx vs. full description)
            int stopChar = (char) Integer.MAX_VALUE;
            if (conidEx.contains(";")) {
                stopChar = ';';
            }

            StringBuffer exchangeSb = new StringBuffer();
            for (int i = exchangeStart + 1, len = conidEx.length(); i < len; i++) {
                char c = conidEx.charAt(i);
                if (c == stopChar) {
                    break;
                }
                exchangeSb.append(c);
            }
            exchange = exchangeSb.toString();
            if (exchange == null) {
                exchange = "";
            }
        }

        return exchange;
    }


    /**
     * Returns the part of the ConidEx that follows ':CF:' (ignoring any exchange suffix),
     * or null if the ConidEx does not contain ':CF:'.
     *
     * @return underlying ConId
     */
    public static String extractUnderlying(String conidEx) {
        String underlying = null;

        if (Logger.isEmpty(conidEx) || conidEx.indexOf(":CF:") == -1) return underlying;

        //-1 means the conidEx is without exchange suffix
        int exchangeStart = conidEx.indexOf('@');
        // If ":CF:" occurs only after '@', the cut removes it and the result is "" rather than
        // null. "123:CF:456@SMART" gives "456".
        if (exchangeStart >= 0) {
            conidEx = conidEx.substring(0, exchangeStart);
        }

        //the underlying is the text after ':CF:'
        int startPos = conidEx.indexOf(":CF:");
        if (startPos >= 0) {
            underlying = conidEx.substring(startPos + ":CF:".length());
        }

        if (underlying == null) {
            underlying = "";
        }

        return underlying;
    }

    /**
     * A combo leg that finds the record of its contract (made on first use).
     */
    public static class Leg extends ComboLeg {

        public Leg(ContractId contract, int ratio) {
            super(contract, ratio);
        }

        public account2.ContractRecord getRecord() {
            return account2.Control.getInstance().findContractSimple(getContract().getFullId());
        }
    }

    public static class ComboLeg {

        private final ContractId contract;
        private final int ratio;

        public ContractId getContract() {
            return contract;
        }

        public int getRatio() {
            return ratio;
        }

        public ComboLeg(ContractId contract, int ratio) {
            this.contract = contract;
            this.ratio = ratio;
        }

        /**
         * The string must contain '/'. Without one, substring(0, -1) throws
         * StringIndexOutOfBoundsException.
         */
        public ComboLeg(String comboStr) {
            //get position of '/', ratio follows immediately after it
            int slashPos = comboStr.indexOf('/');

            //get ConidEx
            String conidExStr = comboStr.substring(0, slashPos);
            this.contract = new ContractId(conidExStr);

            //get ratio
            String ratioStr = comboStr.substring(slashPos + 1);
            // An unparseable ratio is logged, not thrown, and leaves Integer.MAX_VALUE. The '+'
            // retry covers runtimes whose parseInt rejects a leading plus.
            int ratioValue = Integer.MAX_VALUE;
            try {
                ratioValue = Integer.parseInt(ratioStr);
            } catch (NumberFormatException e) {
                if (ratioStr.startsWith("+")) {
                    try {
                        ratioValue = Integer.parseInt(ratioStr.substring(1));
                    } catch (NumberFormatException e1) {
                        Logger.logError("Wrong COMBO leg ratio format " + comboStr, e1);
                    }
                } else {
                    Logger.warn("Wrong COMBO leg ratio format " + comboStr);
                }
            }

            this.ratio = ratioValue;
        }
    }

}
