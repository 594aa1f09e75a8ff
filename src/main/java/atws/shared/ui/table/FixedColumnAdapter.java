package atws.shared.ui.table;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a fixed-column table's recycler view: its rows, a click on a row told to the listener, and paced
 * updates: row changes are shown at most once per pace (slower while the table is idle than while it scrolls), the
 * later ones of a pace together.
 */
public abstract class FixedColumnAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final long DEFAULT_IDLE_PACE = 300;
    public static final long DEFAULT_ACTIVE_PACE = 1000;
    /** How many row views the tables made (for the debug overlay). */
    public static int debugCounter;

    public interface OnRowClickListener {
        void onRowClick(int position, RecyclerView.Adapter adapter);
    }

    public interface RowClickListener extends OnRowClickListener {
    }

    private final List<T> m_rows = new ArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private OnRowClickListener m_rowClickListener;
    private long m_pace;
    private long m_lastNotify;
    private boolean m_notifyPending;
    private boolean m_scrollResetNeeded;

    private final Runnable m_notify = new Runnable() {
        @Override
        public void run() {
            m_notifyPending = false;
            m_lastNotify = SystemClock.uptimeMillis();
            notifyDataSetChanged();
        }
    };

    public List<T> getRows() {
        return m_rows;
    }

    public void setRows(List<? extends T> rows) {
        m_rows.clear();
        m_rows.addAll(rows);
        m_scrollResetNeeded = true;
        notifyDataSetChanged();
    }

    public T getRow(int position) {
        return m_rows.get(position);
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    public void setPace(long pace) {
        m_pace = pace;
    }

    public long getPace() {
        return m_pace;
    }

    /** Shows the rows' changes: at once when a pace has passed since the last time, else at the pace's end. */
    public void notifyChangePaced() {
        long wait = m_lastNotify + m_pace - SystemClock.uptimeMillis();
        if (m_pace <= 0 || wait <= 0) {
            m_handler.removeCallbacks(m_notify);
            m_notify.run();
        } else if (!m_notifyPending) {
            m_notifyPending = true;
            m_handler.postDelayed(m_notify, wait);
        }
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        m_rowClickListener = listener;
    }

    /** Tells the listener the row at the position was clicked. */
    public void onRowClicked(int position) {
        if (m_rowClickListener != null) {
            m_rowClickListener.onRowClick(position, this);
        }
    }

    /** A row on top that stays while the others scroll (a header); none by default. */
    public boolean hasFixedRow() {
        return false;
    }

    /** The position of the row whose first cell gives the fixed column's width. */
    public int getFixedContentPosition() {
        return 0;
    }

    /** The fixed column's width at the position; 0 leaves it to the row's layout. */
    public int getFixedWidth(int position) {
        return 0;
    }

    /** True once after new rows were set: the table scrolls back to its first column. */
    public boolean isScrollResetNeeded() {
        boolean reset = m_scrollResetNeeded;
        m_scrollResetNeeded = false;
        return reset;
    }
}
