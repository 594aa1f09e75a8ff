package data.rows;

import account2.AccountBase;

import atws.shared.format.FieldFormatter;
import atws.shared.text.ResourceKey;
import atws.shared.resources.StringResources;

import data.quotes.QuoteEntry;
import data.table.TableRow;

import visual.icons.IconModel;

/**
 * A table row of a watchlist quote (its entry) and the market data record that fills it once subscribed.
 */
public abstract class BaseTableRow extends TableRow<Object, Object> {
    private final QuoteEntry m_entry;
    private AccountBase m_record;

    protected BaseTableRow(QuoteEntry entry) {
        m_entry = entry;
    }

    public QuoteEntry getEntry() {
        return m_entry;
    }

    public AccountBase getBaseRecord() {
        return m_record;
    }

    public void setRecord(AccountBase record) {
        m_record = record;
    }

    /**
     * The record's name for the row: its display name, or with full its resolved name. Null before a record is set.
     */
    public String getTitle(boolean full) {
        AccountBase record = getBaseRecord();
        return record == null ? null : full ? record.getResolvedName() : record.getDisplayName();
    }

    public abstract IconModel getIconModel();

    public abstract String getSymbol();

    public abstract Object getData();

    public abstract int getSortKey();

    public abstract String formatField(int code, FieldFormatter formatter);

    @Override
    public Object getRowId() {
        return getData();
    }

    @Override
    public String getLabel() {
        return getSymbol();
    }

    /**
     * The table orders rows by their sort key.
     */
    public int getPriority() {
        return getSortKey();
    }

    /**
     * A text of the app's resources by its id; a row has no texts by key.
     */
    public String resolve(int resourceId, ResourceKey key) {
        return resourceId != 0 ? StringResources.getString(resourceId) : null;
    }
}
