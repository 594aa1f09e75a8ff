package atws.shared.activity.quotes.edit;

import atws.shared.ui.table.RowAdapterItems;

/**
 * A row of a list editor (watchlist page, contract details sections): the text that names it in
 * the list handed back, and the check the user toggles.
 */
public interface EditableRow extends RowAdapterItems.SelectableRow {

    /**
     * What names the row in the list the editor hands back.
     */
    String getTitle();

    boolean hasCheckbox();
}
