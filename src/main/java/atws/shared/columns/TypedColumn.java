package atws.shared.columns;

import atws.shared.ui.table.TableColumn;

/**
 * A column known by its type (what it shows, e.g. "INSTRUMENT") and its id.
 */
public abstract class TypedColumn<T> extends TableColumn<T> {
    private final String m_type;

    protected TypedColumn(String id, String type, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(id, weight, minWidth, cellId, headerTexts);
        m_type = type;
    }

    @Override
    public String getType() {
        return m_type;
    }
}
