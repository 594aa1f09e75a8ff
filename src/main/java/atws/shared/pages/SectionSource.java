package atws.shared.pages;

import android.database.DataSetObserver;

/**
 * The rows of a section of a screen, and who is told when they change.
 */
public interface SectionSource {

    int getCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
