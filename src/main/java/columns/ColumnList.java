package columns;

import java.util.List;

/**
 * The text form of a column list in a subscription: the ids joined by ','.
 */
public class ColumnList {
    public static String encode(List<Integer> columns) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : columns) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
