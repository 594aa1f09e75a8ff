package extras;

import java.util.Map;

/**
 * Writes extra login facts as "name=value" pairs separated by ';'.
 */
public class ExtraInfoFormatter {

    public static String format(ExtraInfo info) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : info.getValues().entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
