package columns;

/**
 * The columns a request asks for, under the names the contract details page calls: it hands on to
 * {@link ColumnFormatter}.
 */
public final class ColumnQueryBuilder {

    private ColumnQueryBuilder() {
    }

    public static ColumnFormatter forColumns(ColumnSet columns) {
        return ColumnFormatter.build(columns);
    }

    public static String build(ColumnFormatter query) {
        return ColumnFormatter.toText(query);
    }
}
