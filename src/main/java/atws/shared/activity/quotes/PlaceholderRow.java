/*
 * A row with no entry that QuotesTable appends after the real quote rows. Subscribing and
 * unsubscribing do nothing, its symbol and exchange are null, and it is not expandable. An expand
 * request only logs an error with a stack trace.
 */
package atws.shared.activity.quotes;

import account2.StatefulListener;
import utils.Logger;

public class PlaceholderRow extends QuotesTableRow {
    public PlaceholderRow() {
        super(null);
    }

    @Override
    public void subscribe(StatefulListener listener, boolean level2) {
    }

    @Override
    public void unsubscribe(StatefulListener listener, boolean level2) {
    }

    @Override
    public String getSymbol2() {
        return null;
    }

    @Override
    public String getExchange() {
        return null;
    }

    @Override
    public boolean isPlaceholder() {
        return true;
    }

    @Override
    public void onExpand(boolean expand) {
        Logger.error(new Exception("FAKE ROW EXPAND!"));
    }

    @Override
    public boolean isExpandable() {
        return false;
    }
}
