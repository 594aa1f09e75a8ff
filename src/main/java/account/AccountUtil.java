package account;

/**
 * Account name helpers.
 */
public class AccountUtil {
    /**
     * The list separator of servers that use the legacy delimiter.
     */
    public static final String ALT_DELIMITER = ";";

    /**
     * Account names come padded in some replies; the name is the text without the padding.
     */
    public static String normalize(String name) {
        return name != null ? name.trim() : null;
    }
}
