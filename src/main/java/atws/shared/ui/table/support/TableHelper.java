package atws.shared.ui.table.support;

import android.content.Context;

/**
 * Helps a table screen with its table: the context and adapter it works for.
 */
public class TableHelper<T> {

    private final Context m_context;
    private final Object m_owner;
    private final boolean m_fixedColumn;

    public TableHelper(Context context) {
        this(context, null, false);
    }

    public TableHelper(Context context, Object owner, boolean fixedColumn) {
        m_context = context;
        m_owner = owner;
        m_fixedColumn = fixedColumn;
    }

    public Context getContext() {
        return m_context;
    }

    public Object getOwner() {
        return m_owner;
    }

    public boolean isFixedColumn() {
        return m_fixedColumn;
    }
}
