package atws.activity.contractdetails2;

import atws.shared.activity.quotes.edit.EditableRow;
import atws.shared.persistent.PersistentPageType;

import data.table.TableRow;

/**
 * A row of the section editor: one contract details section and whether it is shown.
 */
public class LineWriter extends TableRow<PersistentPageType, PersistentPageType> implements EditableRow {
    private final PersistentPageType m_pageType;
    private boolean m_selected;

    public LineWriter(PersistentPageType pageType, boolean selected) {
        m_pageType = pageType;
        m_selected = selected;
    }

    public PersistentPageType getPageType() {
        return m_pageType;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * A checked section is shown.
     */
    @Override
    public boolean isChecked() {
        return m_selected;
    }

    @Override
    public void setChecked(boolean checked) {
        m_selected = checked;
    }

    /**
     * The section's name, as the editor hands it back.
     */
    @Override
    public String getTitle() {
        return m_pageType.name();
    }

    @Override
    public boolean hasCheckbox() {
        return true;
    }

    @Override
    public PersistentPageType getRowId() {
        return m_pageType;
    }

    @Override
    public String getLabel() {
        return m_pageType.getTitle();
    }
}
