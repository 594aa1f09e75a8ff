package text;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's own texts by key (text/messages.properties), and the filling of "${name}" tokens
 * in a text with the text of that name. A key without a text gives the key itself.
 */
public class MessageLookup {
    public static final String ALL = "ALL";
    public static final String ALL_GROUP = "ALL_GROUP";
    public static final String BAG = "BAG";
    public static final String CALL = "CALL";
    public static final String COMBO_LEGS_PAGE = "COMBO_LEGS_PAGE";
    public static final String CONNECTION_LOST_KEY = "CONNECTION_LOST_KEY";
    public static final String DEFAULT_ERROR = "DEFAULT_ERROR";
    public static final String DEFAULT_KEY = "DEFAULT_KEY";
    public static final String DISCONNECTED_BY_CONCURRENT = "DISCONNECTED_BY_CONCURRENT";
    public static final String ERROR_300 = "ERROR_300";
    public static final String ERROR_500 = "ERROR_500";
    public static final String ERROR_500_ALT = "ERROR_500_ALT";
    public static final String ERROR_520 = "ERROR_520";
    public static final String ERROR_530 = "ERROR_530";
    public static final String FIELD_HINT = "FIELD_HINT";
    public static final String FOREX = "FOREX";
    public static final String FUTURES = "FUTURES";
    public static final String FUTURES_OPTIONS = "FUTURES_OPTIONS";
    public static final String FUTURES_OPTION_LABEL = "FUTURES_OPTION_LABEL";
    public static final String FUTURE_LABEL = "FUTURE_LABEL";
    public static final String INCORRECT_SECURITY_CODE = "INCORRECT_SECURITY_CODE";
    public static final String INDEX = "INDEX";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final String INVALID_VALUE_KEY = "INVALID_VALUE_KEY";
    public static final String IOPT = "IOPT";
    public static final String MKT_DATA_CODE_D_LOWER = "MKT_DATA_CODE_D_LOWER";
    public static final String MKT_DATA_CODE_P = "MKT_DATA_CODE_P";
    public static final String MKT_DATA_CODE_P_LOWER = "MKT_DATA_CODE_P_LOWER";
    public static final String MKT_DATA_CODE_W = "MKT_DATA_CODE_W";
    public static final String MKT_DATA_CODE_Z = "MKT_DATA_CODE_Z";
    public static final String MKT_DATA_DELAYED = "MKT_DATA_DELAYED";
    public static final String MKT_DATA_FROZEN = "MKT_DATA_FROZEN";
    public static final String MKT_DATA_NOT_SUBSCRIBED = "MKT_DATA_NOT_SUBSCRIBED";
    public static final String MKT_DATA_REALTIME = "MKT_DATA_REALTIME";
    public static final String MKT_DATA_SNAPSHOT = "MKT_DATA_SNAPSHOT";
    public static final String OPTIONS = "OPTIONS";
    public static final String OPTION_LABEL = "OPTION_LABEL";
    public static final String PUT = "PUT";
    public static final String READ_ONLY_ERROR = "READ_ONLY_ERROR";
    public static final String READ_ONLY_LOGIN_FAILED = "READ_ONLY_LOGIN_FAILED";
    public static final String REMEMBER_ME_HELP_TEXT = "REMEMBER_ME_HELP_TEXT";
    public static final String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";
    public static final String SECURE_CODE_CARD_HAS_EXPIRED = "SECURE_CODE_CARD_HAS_EXPIRED";
    public static final String STOCK = "STOCK";
    public static final String TST_LOGIN_FAILED = "TST_LOGIN_FAILED";
    public static final String UNDERLYING = "UNDERLYING";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    public static final String WARRANT = "WARRANT";

    private static ResourceBundle s_texts;

    /** Loads the texts; the first lookup does it too. */
    public static synchronized void init() {
        s_texts = ResourceBundle.getBundle("text.messages");
    }

    public static String get(String key) {
        if (s_texts == null) {
            init();
        }
        try {
            return s_texts.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getMessage(String key) { return get(key); }
    public static String getString(String key) { return get(key); }
    public static String getText(String key) { return get(key); }
    public static String lookup(String key) { return get(key); }

    /** The text with each of the tokens ("${name}") replaced by the text of that name. */
    public static String format(String text, String[] tokens) {
        if (text == null) {
            return null;
        }
        for (String token : tokens) {
            text = text.replace(token, get(token.substring(2, token.length() - 1)));
        }
        return text;
    }

    /** The text with the app's name in place of "${mobileTws}". */
    public static String format(String text) {
        return format(text, new String[] {"${mobileTws}"});
    }

    public static String substitute(String text, String[] tokens) { return format(text, tokens); }
    public static String replaceTokens(String text, String[] tokens) { return format(text, tokens); }
    public static String replacePlaceholders(String text, String[] tokens) { return format(text, tokens); }

    /** The text with "{0}" replaced by the value. */
    public static String formatMessage(String text, String value) {
        return text == null ? null : text.replace("{0}", value);
    }
}
