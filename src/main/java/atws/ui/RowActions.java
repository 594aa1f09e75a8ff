package atws.ui;

import atws.shared.ui.table.RowUpdateEvent;

/**
 * What a table's rows tell their screen.
 */
public final class RowActions {

    private RowActions() {
    }

    /** Told when a row of the table changed. */
    public interface ActionListener {
        void onRowUpdated(RowUpdateEvent event);
    }
}
