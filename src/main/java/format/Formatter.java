package format;

import java.util.HashMap;
import java.util.Map;

/**
 * Chart periods by sec type code, read from the server's format source
 * ("STK=1d,1w;OPT=1d"). A code it does not hold is asked of the parent settings.
 */
public class Formatter {
    private final Formatter m_parent;
    private final Map<String, String> m_periods = new HashMap<String, String>();

    public Formatter(Formatter parent, String source) {
        m_parent = parent;
        if (source != null) {
            for (String entry : source.split(";")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    m_periods.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
                }
            }
        }
    }

    /**
     * @return the periods of the sec type, else the parent's, else the fallback
     */
    public String formatText(String secTypeCode, String fallback) {
        String periods = m_periods.get(secTypeCode);
        if (periods != null) {
            return periods;
        }
        return m_parent != null ? m_parent.formatText(secTypeCode, fallback) : fallback;
    }
}
