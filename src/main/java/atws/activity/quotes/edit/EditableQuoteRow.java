/*
 * Quote-table row for the edit screen that keeps its own checkbox state, set at construction and
 * changed through setChecked. Its title is the text of the row data.
 */
package atws.activity.quotes.edit;

import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.quotes.edit.EditableRow;

import data.contract.ContractDetails;

public class EditableQuoteRow extends QuotesTableRow implements EditableRow {

    private boolean checked;

    public EditableQuoteRow(ContractDetails contractDetails, boolean isChecked) {
        super( contractDetails );
        
        checked = isChecked;
    }

    @Override
    public void setChecked(boolean selected) {
        checked = selected;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * The editor compares and returns rows by this title.
     */
    @Override
    public String getTitle() {
        return getRowData().getText();
    }

    @Override
    public boolean hasCheckbox() {
        return true;
    }
}
