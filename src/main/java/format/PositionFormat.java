package format;

/**
 * Position amounts as the server formats them ("1,200", "-5", "0.5", "0").
 */
public class PositionFormat {

    /**
     * Whether the amount is a position: a non-empty text whose number is not zero. A text that is
     * no number ("N/A") holds none.
     */
    public static boolean hasValue(String amount) {
        if (amount == null || amount.trim().length() == 0) {
            return false;
        }
        try {
            return Double.parseDouble(amount.replace(",", "").trim()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
