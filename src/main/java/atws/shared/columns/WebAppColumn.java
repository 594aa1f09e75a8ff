package atws.shared.columns;

import android.view.View;

import atws.shared.ui.table.ColumnLayoutType;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextCellHolder;

/**
 * A column the user chose in the web app's column chooser: the web app's column name, in a layout of that type; its
 * cell shows the column's text.
 */
public class WebAppColumn extends TypedColumn<Object> {
    private final ColumnLayoutType m_layoutType;

    public WebAppColumn(String name, ColumnLayoutType layoutType) {
        super(name, name, 100, 0, -1, new String[] {name});
        m_layoutType = layoutType;
    }

    public ColumnLayoutType getLayoutType() {
        return m_layoutType;
    }

    @Override
    public String webAppName() {
        return getId();
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new TextCellHolder(view);
    }

    @Override
    public String toString() {
        return "WebAppColumn[" + getId() + "]";
    }
}
