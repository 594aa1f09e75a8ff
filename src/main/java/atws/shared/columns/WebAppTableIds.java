package atws.shared.columns;

import java.util.HashMap;
import java.util.Map;

/**
 * The web app's table ids of the app's column layout types (the table a layout's columns are chosen for).
 */
public final class WebAppTableIds {
    private static final Map<String, String> s_map = new HashMap<String, String>();

    static {
        s_map.put("WATCHLIST", "WL");
        s_map.put("PORTFOLIO", "PF");
    }

    private WebAppTableIds() {
    }

    public static Map<String, String> map() {
        return s_map;
    }
}
