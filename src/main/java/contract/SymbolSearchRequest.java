/*
 * Builds a symbol search message of type "e" whose extra filter lists the result columns: the
 * defaults plus those of the chosen search type.
 */
package contract;

import utils.Logger;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import columns.ColumnFormatter;
import columns.ColumnSet;

public class SymbolSearchRequest extends FixMessageBuffer {
    private static final ColumnSet DEFAULT_COLUMNS = new ColumnSet(Integer.valueOf(4), Integer.valueOf(2), Integer.valueOf(1), Integer.valueOf(6));

    public SymbolSearchRequest() {
        super("e");
    }

    /**
     * A type with columns sends the symbol, the match flag and, when not null, the scope; NAME,
     * which has none, sends only a default search tag. Either way the column filter is added last.
     */
    public static SymbolSearchRequest create(String symbol, boolean matchAllFlag, SearchType type, String searchScope) {
        SymbolSearchRequest request = new SymbolSearchRequest();
        request.init();

        // Each request works on a new set built from the defaults rather than on DEFAULT_COLUMNS
        // itself.
        ColumnSet columns = new ColumnSet(DEFAULT_COLUMNS);

        if (!Logger.isEmpty(type.getColumns().getItems())) {
            columns.add(type.getColumns());

            request.add(FixTags.SYMBOL.create(symbol));
            request.add(FixTags.MATCH_FLAG.createBoolean(matchAllFlag));

            if (searchScope != null) {
                request.add(FixTags.SEARCH_SCOPE.create(searchScope));
            }
        } else {
            request.add(FixTags.DEFAULT_SEARCH.create(symbol));
        }

        ColumnFormatter formatter = ColumnFormatter.build(columns);
        request.add(FixTags.EXTRA_FILTER.create(ColumnFormatter.toText(formatter)));

        return request;
    }

    public enum SearchType {
        SYMBOL(new ColumnSet(Integer.valueOf(7))),               //symbol
        COMPANY(new ColumnSet(Integer.valueOf(8))),              //companyName
        SYMBOL_AND_COMPANY(new ColumnSet(Integer.valueOf(7), Integer.valueOf(8))), //both
        /**
         * Its empty set selects the default-search branch in create.
         */
        NAME(new ColumnSet()); //no extra columns

        private final ColumnSet columns;

        private ColumnSet getColumns() {
            return columns;
        }

        SearchType(ColumnSet columns) {
            this.columns = columns;
        }
    }
}
