package data.model.trades;

import java.util.ArrayList;
import java.util.List;

import account2.Control;

import columns.ColumnSet;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import trade.Trade;

import trades.TradesHandler;

import utils.ObjectList;

/**
 * The trades of the user's accounts: asks the server for the trades stream (FIX message type j),
 * keeps a Trade a row, the first answer listing the trades so far and each later message a new
 * or changed one, and tells the screen through the changed task. Its screen says which columns it
 * wants, where the screen's thread is, and how an error shows.
 */
public abstract class TradesDataModel {

    private final ObjectList m_rows = new ObjectList();
    private volatile boolean m_loading;
    private volatile boolean m_loaded;
    private Runnable m_onChanged;

    private final TradesHandler m_handler = new TradesHandler() {
        @Override
        public void onMessage(FeaturesMessage message) {
            onTrades(message);
        }
    };

    protected abstract ColumnSet getColumnSet();

    protected abstract void postOnUi(Runnable r);

    protected abstract void showError(String error);

    public void setOnChanged(Runnable onChanged) {
        m_onChanged = onChanged;
    }

    /**
     * A screen that comes back is shown the trades the model already holds.
     */
    public void attach() {
        if (m_loaded) {
            notifyChanged();
        }
    }

    public void startLoading() {
        if (!m_loading) {
            m_loading = true;
            Control.getInstance().send(new FixMessageBuffer("j"), m_handler);
        }
    }

    public void stopLoading() {
        m_loading = false;
    }

    /**
     * The trades, in the order the server first listed them.
     */
    public ObjectList getRows() {
        return m_rows;
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    private void onTrades(FeaturesMessage message) {
        if (!m_loading) {
            return;
        }
        FixFields fields = message.getFields();
        String error = FixTags.ERROR_TEXT.get(fields);
        error = error != null ? error : FixTags.ERROR_MESSAGE.get(fields);
        if (error != null) {
            final String text = error;
            postOnUi(new Runnable() {
                public void run() {
                    showError(text);
                }
            });
            return;
        }
        for (FixFields row : splitRows(fields)) {
            Trade trade = new Trade(row);
            synchronized (m_rows) {
                int index = indexOf(trade.getTradeId());
                if (index >= 0) {
                    m_rows.set(index, trade);
                } else {
                    m_rows.add(trade);
                }
            }
        }
        m_loaded = true;
        notifyChanged();
    }

    private int indexOf(String tradeId) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (tradeId != null && tradeId.equals(((Trade) m_rows.get(i)).getTradeId())) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChanged() {
        final Runnable onChanged = m_onChanged;
        if (onChanged != null) {
            postOnUi(onChanged);
        }
    }

    /**
     * The rows of a message: each starts at its IDENTIFIER (the execution id).
     */
    public static List<FixFields> splitRows(FixFields fields) {
        List<FixFields> rows = new ArrayList<FixFields>();
        FixFields row = null;
        int identifier = FixTags.IDENTIFIER.tagId();
        for (int i = 0; i < fields.size(); i++) {
            int tag = fields.tagAt(i);
            if (tag == identifier) {
                row = new FixFields();
                rows.add(row);
            }
            if (row != null) {
                row.add(tag, fields.stringAt(i));
            }
        }
        return rows;
    }
}
