/*
 * Holds one recent-search row, a symbol and a date, and converts it to ContentValues whose keys
 * match the recentSearch column names used by RecentSearchDb.
 */
package atws.shared.recentsearch;

import android.content.ContentValues;

/**
 * The item for representing a record in the recent search table.
 */
public class RecentSearchItem {
    public String symbol;
    public long date;

    public RecentSearchItem( String symbol, long date ) {
        this.symbol = symbol;
        this.date = date;
    }

    /**
     * The keys must match the table's column names exactly, because RecentSearchDb passes this map
     * straight to insert and update.
     */
    public ContentValues toContentValues() {
        final ContentValues v = new ContentValues();

        v.put( "symbol", this.symbol );
        v.put( "date", this.date );

        return v;
    }

    @Override
    public String toString() {
        // Returns only the symbol, so any list that renders items by toString shows just the
        // symbol.
        return this.symbol;
    }
}
