package atws.shared.columns;

import android.view.View;

import atws.shared.ui.table.ColumnLayoutType;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextCellHolder;

import control.rows.RowItem;
import data.rows.BaseTableRow;

import webcolumns.ColumnIdMapping;

/**
 * A column the user chose in the web app's column chooser: the web app's column name, in a layout of that type; its
 * cell shows the row's value of the column's field (its id in the web app's columns.json).
 */
public class WebAppColumn extends TypedColumn<Object> {
    private final ColumnLayoutType m_layoutType;

    public WebAppColumn(String name, ColumnLayoutType layoutType) {
        super(name, name, 100, 0, fieldOf(name), new String[] {name});
        m_layoutType = layoutType;
    }

    /** The record field of the web app's column of that name (its id in columns.json); -1 for one it does not list. */
    private static int fieldOf(String name) {
        ColumnIdMapping.Column column = ColumnIdMapping.instance().byName().get(name);
        return column != null && column.id() instanceof Number ? ((Number) column.id()).intValue() : -1;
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
        return new TextCellHolder(view) {
            @Override
            protected String getText(RowItem model) {
                return model instanceof BaseTableRow ? ((BaseTableRow) model).formatField(getColumnId(), null) : null;
            }
        };
    }

    @Override
    public String toString() {
        return "WebAppColumn[" + getId() + "]";
    }
}
