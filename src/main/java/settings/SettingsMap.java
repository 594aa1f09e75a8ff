package settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A map of settings written as one text: the prefix, then key=value pairs separated by ';'. In ESCAPED mode keys and
 * values are URL-encoded, so they may hold any character; PLAIN writes them as they are. Keys and values are strings.
 */
public class SettingsMap extends HashMap implements Persistable, SerializableItem {

    public enum Mode {
        PLAIN, ESCAPED
    }

    public static final Mode DEFAULT_MODE = Mode.ESCAPED;

    protected String getPrefix() {
        return "map:";
    }

    protected Mode getMode() {
        return Mode.PLAIN;
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder(getPrefix());
        for (Object o : entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sb.append(encode((String) e.getKey())).append('=').append(encode((String) e.getValue())).append(';');
        }
        return sb.toString();
    }

    /**
     * Replaces the entries with those of the text.
     */
    @Override
    public void loadFromString(String s) {
        clear();
        if (s == null) {
            return;
        }
        String body = s.startsWith(getPrefix()) ? s.substring(getPrefix().length()) : s;
        for (String pair : body.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    public void setNavExpansion(int id, boolean expanded) {
        put(Integer.toString(id), Boolean.toString(expanded));
    }

    public boolean isNavExpanded(int id) {
        return Boolean.parseBoolean((String) get(Integer.toString(id)));
    }

    private String encode(String s) {
        try {
            return getMode() == Mode.ESCAPED ? URLEncoder.encode(s, "UTF-8") : s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decode(String s) {
        try {
            return getMode() == Mode.ESCAPED ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
