/*
 * Stores recently searched symbols in a local SQLite table so a search field can offer them again.
 * save() keeps one row per symbol and refreshes its date. search() returns up to ten symbols that
 * start with the typed text, newest first. trimOldEntries() caps the table near 100 rows by
 * deleting the oldest dates.
 */
package atws.shared.recentsearch;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.Logger;

import java.util.ArrayList;

/**
 * Database for storing recent search items.
 */
public class RecentSearchDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "atwsRecentSearch";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and rebuilds the
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    public RecentSearchDb( Context context ) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        // The schema has no primary key or unique constraint. save() alone keeps each symbol to
        // one row, by checking before it inserts.
        db.execSQL( "CREATE TABLE recentSearch" + " (symbol TEXT NOT NULL" + ",date INTEGER NOT NULL" + ")" );
        // The symbol index serves the lookups in save() and the prefix search. The date index
        // serves the ordering in search() and trimOldEntries().
        db.execSQL( "CREATE INDEX symbolIndex ON recentSearch (symbol)" );
        db.execSQL( "CREATE INDEX dateIndex ON recentSearch (date)" );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        Logger.info( DATABASE_NAME + " is upgraded." );
        // Upgrading throws away every stored search rather than migrating rows.
        db.execSQL( "DROP TABLE IF EXISTS recentSearch" );
        onCreate( db );
    }

    /**
     * Writes an item as an upsert. If a row with the same symbol exists, its symbol and date are
     * overwritten; otherwise a new row is inserted. Saving a symbol again therefore moves it to
     * the top of search() results when the new date is larger.
     */
    public void save( RecentSearchItem item ) {
        final SQLiteDatabase db = getWritableDatabase();
        final String[] columns = { "symbol" };

        // key column is the key field so we'd better use it for comparison
        final String comparison = "symbol = ?";
        final String[] arguments = { item.symbol };

        // The query is limited to one row because only existence matters here. The cursor is
        // closed on both branches before the write.
        final Cursor c = db.query( "recentSearch", columns, comparison, arguments, null, null, null, "1" );
        if( c.getCount() > 0 ) {
            c.close();

            db.update( "recentSearch", item.toContentValues(), comparison, arguments );
        } else {
            c.close();

            // insertOrThrow raises an SQLException on failure instead of returning -1. The caller
            // sees the error.
            db.insertOrThrow( "recentSearch", null, item.toContentValues() );
        }
    }

    /**
     * Returns at most 10 items whose symbol starts with the query, ordered by date from newest to
     * oldest. A null query drops the filter and returns the 10 most recent symbols.
     */
    public ArrayList<RecentSearchItem> search( String query ) {
        final String[] columns = { "symbol" };
        final String selection = ( query == null ) ? null : "symbol LIKE ?";
        // The trailing % turns the argument into a prefix match, so "AB" matches "ABC" and "ABX".
        // Wildcard characters typed by the user are not escaped.
        final String[] args = ( query == null ) ? null : new String[] { query + "%" };
        final String limit = Integer.toString( 10 );

        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.query( "recentSearch", columns, selection, args, null, null, "date DESC", limit );

        try {
            final ArrayList<RecentSearchItem> ret = new ArrayList<RecentSearchItem>( 10 );

            while( c.moveToNext() ) {
                // Only the symbol column is selected, so each returned item carries date -1, not
                // the stored date.
                ret.add( new RecentSearchItem( c.getString( 0 ), -1 ) );
            }
            return ret;
        } finally {
            c.close();
        }
    }

    /**
     * Keeps the table near 100 rows. It finds the date of the excess-th oldest row and deletes
     * every row dated at or before it.
     */
    public void trimOldEntries() {
        final SQLiteDatabase db = getWritableDatabase();
        // Example: with 103 rows, excess is 3. The query below returns the 3 oldest dates, and the
        // last of them becomes the cutoff.
        final long excess = DatabaseUtils.queryNumEntries( db, "recentSearch" ) - 100L;

        if( excess > 0 ) {
            // there is at least one old entry that needs to be deleted

            Cursor c = db.query( "recentSearch", new String[] { "date" } // columns
                    , null // selection
                    , null // selection args
                    , null // group by
                    , null // having
                    , "date ASC" // order by
                    , Long.toString( excess )
            ); // limit

            // The last row of the ascending, limited result is the cutoff. Rows that share that
            // date are deleted too, so more than excess rows can go when dates tie.
            if( c.moveToLast() ) {
                // remember the cutoff date (the excess-th oldest) before closing the cursor

                final String[] args = {Long.toString( c.getLong( 0 ) )};
                c.close();

                // and then delete all entries up to that date
                db.delete( "recentSearch", "date <= ?", args );
            } else {
                Logger.error( "Couldn't maintain Recent Search database." );
                c.close();
            }
        }
    }
}
