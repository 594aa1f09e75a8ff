package atws.shared.pages;

import android.app.Activity;
import android.database.DataSetObserver;

/**
 * Follows the rows of a section of a screen: told by its source when they change.
 */
public abstract class SectionAdapterBase extends DataSetObserver {

    private final Activity m_activity;
    private final SectionSource m_source;

    public SectionAdapterBase(Activity activity, SectionSource source) {
        m_activity = activity;
        m_source = source;
        source.registerDataSetObserver(this);
    }

    public Activity getActivity() {
        return m_activity;
    }

    public int getCount() {
        return m_source.getCount();
    }

    public boolean hasHeader() {
        return false;
    }

    public void release() {
        m_source.unregisterDataSetObserver(this);
    }
}
