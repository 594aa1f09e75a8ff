package app.order.rules;

/**
 * The option account of an order, by its code in the order rules (OPT_ACCOUNTS): whether an option
 * order opens or closes a position.
 */
public class OptionAccount {
    public static final char OPEN = 'O';
    public static final char CLOSE = 'C';
    public static final char[] CODES = {OPEN, CLOSE};

    /**
     * The name the order screen shows for the code.
     */
    public static String displayName(Character code) {
        if (code == null) {
            return "";
        }
        return code.charValue() == OPEN ? "Open" : code.charValue() == CLOSE ? "Close" : code.toString();
    }
}
