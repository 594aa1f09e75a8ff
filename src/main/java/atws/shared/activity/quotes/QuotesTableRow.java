/*
 * Table row for one watchlist quote entry, tied to the session's ContractRecord for that contract.
 * subscribe looks up the record by contract id and registers a listener on it. If the record has
 * no contract details yet, it requests them and notifies the listener when that request ends.
 * updateFromRecord then copies non-empty details from the record into the entry and tells the
 * row's RowListener. Several getters return null, -1 or Integer.MAX_VALUE when the entry or record
 * is missing.
 */
package atws.shared.activity.quotes;

import atws.shared.format.FieldFormatter;
import atws.shared.services.TextResolver;
import atws.shared.ui.table.OrderedRow;
import atws.shared.ui.table.TableRowSource;
import atws.shared.ui.table.labels.RowLabelRenderer;

import contract.ContractCallback;
import contract.ContractDetails;
import contract.ContractId;
import data.quotes.QuoteEntry;
import data.rows.BaseTableRow;
import account2.AccountBase;
import session.ClientSession;
import account2.ContractRecord;
import account2.StatefulListener;
import utils.Logger;
import visual.icons.IconModel;

public class QuotesTableRow extends BaseTableRow implements TextResolver, TableRowSource, RowLabelRenderer.LabelSource, OrderedRow {
    private RowListener listener;
    /**
     * Built on the first call that finds an entry with an icon; until then, each call checks
     * again.
     */
    private IconModel cachedIcon;

    @Override
    public IconModel getIconModel() {
        if (cachedIcon != null) {
            return cachedIcon;
        } else {
            QuoteEntry ct = getEntry();
            if (ct != null && ct.hasIcon()) {
                ContractRecord r = getRecord();
                // The icon key is null when the row has no record yet, and a cached icon keeps
                // that key even after a record is set later.
                cachedIcon = new IconModel((r == null) ? null : r.getIconKey(), ct.getDescription());
            }

            return cachedIcon;
        }
    }

    public QuotesTableRow(QuoteEntry ct) {
        super(ct);
    }

    @Override
    public String getSymbol() {
        ContractId ct = getContract();
        return (ct != null) ? ct.getFullId() : null;
    }

    public ContractId getContract() {
        QuoteEntry ct = getEntry();
        return (ct != null) ? ct.getContractId() : null;
    }

    /** The row's watchlist entry. */
    public data.contract.ContractDetails getContractDetails() {
        // Casts the entry, so the entry must be a data.contract.ContractDetails.
        return (data.contract.ContractDetails) getEntry();
    }

    /** The row's contract as a list editor names it. */
    public data.contract.ContractDetails getRowData() {
        return getContractDetails();
    }

    public AccountBase getAccount() {
        return getBaseRecord();
    }

    public boolean isPlaceholder() {
        return false;
    }

    public String getSymbol2() {
        QuoteEntry ct = getEntry();
        return (ct != null) ? ct.getLocalSymbol() : null;
    }

    public String getExchange() {
        QuoteEntry ct = getEntry();
        return (ct != null) ? ct.getExchange() : null;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    public void onExpand(boolean expand) {
        onExpandedChanged(expand);
    }

    public ContractRecord getRecord() {
        return (ContractRecord) getBaseRecord();
    }

    public void subscribe(StatefulListener listener, boolean isLevel2) {
        QuoteEntry ct = getEntry();
        // The entry must be non-null; the placeholder overrides this method to do nothing.
        ContractId ctId = ct.getContractId();
        ClientSession session = ClientSession.getInstance();
        ContractRecord record = session.findContract(ctId);

        // The entry's rank is pushed to the record before the listener is added; updateFromRecord
        // later copies the record's rank back.
        record.setRank(ct.getRank());
        record.addInternal(listener, isLevel2);

        setRecord(record);
        // The row's symbol and texts come from the contract's details: asked once, then the listener hears of them.
        if (record.getContractDetails() == null) {
            // Success and failure both fire the listener with the record, so the row is refreshed
            // either way; when details already exist, nothing is requested.
            record.requestDetailsFresh(new ContractCallback() {
                @Override
                public void onSuccess(ContractDetails details) {
                    listener.onEvent(record);
                }

                @Override
                public void onFailure(String error) {
                    listener.onEvent(record);
                }
            }, null);
        }
    }

    public void unsubscribe(StatefulListener listener, boolean isLevel2) {
        // Does nothing until subscribe has set a record.
        ContractRecord record = getRecord();
        if (record != null) {
            record.removeInternal(listener, isLevel2);
        }
    }

    public void updateFromRecord(ContractRecord contractRecord) {
        ContractDetails cd = contractRecord.getContractDetails();
        // Without contract details nothing is copied, and the row listener is not told.
        if (cd == null)
            return;

        // Each field is copied only when the record's value is non-empty, so a blank value never
        // erases one the entry already holds.
        String symbol = contractRecord.getSymbol();
        if (Logger.isNotEmpty((CharSequence) symbol)) {
            getEntry().setSymbol(symbol);
        }
        String secondarySymbol = cd.getSecondarySymbol();
        if (Logger.isNotEmpty((CharSequence) secondarySymbol)) {
            getEntry().setSecondarySymbol(secondarySymbol);
        }
        String secType = contractRecord.getSecType();
        if (Logger.isNotEmpty((CharSequence) secType)) {
            getEntry().setSecType(secType);
        }
        String currency = cd.getCurrency();
        if (Logger.isNotEmpty((CharSequence) currency)) {
            getEntry().setCurrency(currency);
        }

        String exchange = cd.getExchange();
        if (Logger.isNotEmpty((CharSequence) exchange)) {
            getEntry().setExchange(exchange);
        }
        String bidCode = contractRecord.getBidCode();
        if (Logger.isNotEmpty((CharSequence) bidCode)) {
            getEntry().setBidCode(bidCode);
        }
        String yearlyHigh = contractRecord.getYearlyHigh();
        if (Logger.isNotEmpty((CharSequence) yearlyHigh)) {
            getEntry().setYearlyHigh(yearlyHigh);
        }
        String yearlyLow = contractRecord.getYearlyLow();
        if (Logger.isNotEmpty((CharSequence) yearlyLow)) {
            getEntry().setYearlyLow(yearlyLow);
        }
        String businessDescription = contractRecord.getBusinessDescription();
        if (Logger.isNotEmpty((CharSequence) businessDescription)) {
            getEntry().setBusinessDescription(businessDescription);
        }
        String underlyingDescription = contractRecord.getUnderlyingDescription();
        if (Logger.isNotEmpty((CharSequence) underlyingDescription)) {
            getEntry().setUnderlyingDescription(underlyingDescription);
        }
        String optionDescription = contractRecord.getOptionDescription();
        if (Logger.isNotEmpty((CharSequence) optionDescription)) {
            getEntry().setOptionDescription(optionDescription);
        }

        Integer rank = contractRecord.getRank();
        // Rank is copied even when null, unlike the text fields.
        getEntry().setRank(rank);

        // A row whose listener was cleared is updated silently.
        if (listener != null) {
            listener.onRowChanged(this);
        }
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public int getSortKey() {
        ContractRecord r = getRecord();
        // A row without a record gets Integer.MAX_VALUE, the largest int; otherwise the key is the
        // record's priority.
        return r == null ? Integer.MAX_VALUE : r.getPriority();
    }

    @Override
    public String toString() {
        return "QuotesTableRow [record:" + getRecord() + "]";
    }

    @Override
    public int getPosition() {
        QuoteEntry ct = getEntry();
        // -1 when the row has no entry, as for the placeholder.
        return ct == null ? -1 : ct.getPosition();
    }

    @Override
    public void setPosition(int index) {
        QuoteEntry ct = getEntry();
        if (ct != null) {
            ct.setPosition(index);
        }
    }

    public String getDisplayName() {
        return getEntry().getSymbol();
    }

    @Override
    public String getSecondaryText() {
        return getEntry().getDescription();
    }

    @Override
    public String getLabelText() {
        // The title, or "" when null, plus a space and the display name only when the row is
        // expanded and that name is non-empty; title T and name N give "T N".
        StringBuilder sb = new StringBuilder(Logger.nullToEmpty(getTitle(false)));
        if (isExpanded()) {
            String displayName = getDisplayName();
            if (!Logger.isEmpty((CharSequence) displayName)) {
                sb.append(" ").append(Logger.isEmpty((CharSequence) displayName) ? "" : displayName);
            }
        }

        return sb.toString();
    }

    @Override
    public String getDetailText() {
        return getEntry().getOptionDescription();
    }

    @Override
    public String formatField(int code, FieldFormatter formatter) {
        // The formatter is not used: the record's value for the code is returned as is, or null
        // when the row has no record.
        AccountBase r = getBaseRecord();
        return r == null ? null : r.getFieldValue(code);
    }

    @Override
    public Object getIconData() {
        return getIconModel();
    }

    @Override
    public Object getData() {
        // The row's data is its ContractId, which is null when there is no entry.
        return getContract();
    }
}
