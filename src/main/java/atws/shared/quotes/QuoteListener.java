package atws.shared.quotes;

import account.AllocationDataListener;
import account2.ContextListener;
import account2.ContractRecord;
import app.position.DataContext;
import columns.ColumnSet;

/**
 * A contract record's listener for the columns a screen shows: the caller adds it to the record
 * (ContractRecord.add) and removes it; each update goes to the callback, if one is set.
 */
public class QuoteListener implements ContextListener {
    private final ColumnSet m_columns;
    private final DataContext m_dataContext;
    private volatile QuoteListenerCallback m_callback;
    private volatile ContractRecord m_record;

    public QuoteListener(QuoteListenerCallback callback, ColumnSet columns) {
        this(callback, columns, null);
    }

    public QuoteListener(QuoteListenerCallback callback, ColumnSet columns, DataContext dataContext) {
        m_callback = callback;
        m_columns = columns;
        m_dataContext = dataContext;
    }

    @Override
    public ColumnSet getSessionState() {
        return m_columns;
    }

    @Override
    public DataContext getDataContext() {
        return m_dataContext;
    }

    @Override
    public void onEvent(ContractRecord record) {
        m_record = record;
        QuoteListenerCallback callback = m_callback;
        if (callback != null) {
            callback.onContractUpdate(record);
        }
    }

    /**
     * The market data availability of the record listened to; null before its first update.
     */
    public String getMktDataAvailability() {
        ContractRecord record = m_record;
        return record != null ? record.getMarketDataAvailability() : null;
    }

    public QuoteListenerCallback getCallback() {
        return m_callback;
    }

    public void setCallback(QuoteListenerCallback callback) {
        m_callback = callback;
    }

    /** The order form's data listener: the callback that gets the updates from now on. */
    public void setDataListener(QuoteListenerCallback listener) {
        setCallback(listener);
    }

    /**
     * An allocation data listener takes no quotes: handing one (the order form hands null while it is paused)
     * detaches the callback; the record stays followed.
     */
    public void setDataListener(AllocationDataListener listener) {
        setCallback(null);
    }

    /** The screen that now shows the updates. */
    public void setActivity(QuoteListenerCallback callback) {
        setCallback(callback);
    }

    public ContractRecord getRecord() {
        return m_record;
    }

    /**
     * The record this listener follows; its current data goes to the callback at once.
     */
    public void setContract(ContractRecord record) {
        if (record != null) {
            onEvent(record);
        } else {
            m_record = null;
        }
    }

    public void setRecord(ContractRecord record) {
        setContract(record);
    }
}
