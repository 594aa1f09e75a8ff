package atws.shared.activity.quotes;

import java.util.List;

/**
 * Shared state of the quote pages: dirty flag, tracker and rows.
 */
public interface QuotePagesState {

    public boolean isDirty();

    public void setDirty(boolean dirty);

    public QuotesPageTracker getTracker();

    public List<QuotesTableRow> getRows();
}
