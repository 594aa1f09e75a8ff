/*
 * Table row for one related symbol. It looks up a contract record by symbol, listens to it while
 * subscribed, and asks the model to redraw the row on each record event. Its column list is
 * returned as the row's session state.
 */
package atws.activity.contractdetails2;

import utils.Logger;

import account2.AccountBase;
import account2.ContractRecord;
import account2.Control;
import account2.StatefulListener;

import d.g.RowBase;
import d.g.RowListener;

import columns.ColumnSet;

import java.util.List;

class RelatedPositionRow extends RowBase implements RowListener, StatefulListener {
    private static final String SYMBOL_SEPARATOR = Character.toString('@');

    private final RelatedPositionsModel m_model;
    private final ContractRecord m_record;
    private final ColumnSet m_rowState = new ColumnSet();

    @Override
    public AccountBase getRecordKey() {
        return getRecord();
    }

    RelatedPositionRow(RelatedPositionsModel model, String symbol) {
        m_model = model;
        m_record = Control.getInstance().findContractSimple(symbol);
    }

    public ContractRecord getRecord() {
        return m_record;
    }

    void applyColumns(List<Integer> columns) {
        // Reset first so columns from an earlier apply do not remain.
        m_rowState.reset();
        m_rowState.setColumns(columns);
    }

    void unsubscribe() {
        m_record.removeInternal(this, true);
    }

    void subscribe() {
        m_record.addInternal(this, true);
    }

    @Override
    public void onEvent(ContractRecord s) {
        m_model.notifyRowChanged(this);
    }

    @Override
    public ColumnSet getSessionState() {
        return m_rowState;
    }

    public String getDisplaySymbol() {
        String suffix = m_record.getSuffix();
        // With a suffix, the description is shown up to the first '@' and trimmed, so "ABC @ X"
        // gives "ABC". Without a suffix, the industry is shown.
        return suffix != null ? stripSuffix(getRecord().getDescription()) : m_record.getIndustry();
    }

    @Override
    public String toString() {
        return "RelatedPositionsTableRow[record=" + m_record + "]";
    }

    private String stripSuffix(String str) {
        return Logger.isNotNull((CharSequence) str) && str.contains(SYMBOL_SEPARATOR) ? str.split(SYMBOL_SEPARATOR)[0].trim() : str;
    }
}
