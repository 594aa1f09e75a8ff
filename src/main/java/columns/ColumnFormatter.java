package columns;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a request asks for, written as their ids joined by ','.
 */
public class ColumnFormatter {
    private final List<Integer> m_ids;

    private ColumnFormatter(List<Integer> ids) {
        m_ids = ids;
    }

    public static ColumnFormatter build(ColumnSet columns) {
        return new ColumnFormatter(new ArrayList<Integer>(columns.getItems()));
    }

    public static String toText(ColumnFormatter formatter) {
        return ColumnList.encode(formatter.m_ids);
    }
}
