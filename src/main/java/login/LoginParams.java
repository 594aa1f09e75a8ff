package login;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters the server sends with its login reply.
 */
public class LoginParams {

    /**
     * Reads "name=value" pairs separated by ';'.
     */
    public static Map<String, String> toMap(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }
}
