package atws.activity.partitions;

import android.view.View;

import atws.app.R;
import atws.shared.activity.partitions.PartitionRow;
import atws.shared.activity.partitions.PartitionRowType;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import data.table.TableRow;

/**
 * Holder of a partitioned portfolio row whose look depends on the row's type: binding a row binds
 * its type's views and shows the view that bindRowType returns, hiding the views of the other types.
 */
public abstract class BasePartitionRowViewHolder extends TableViewHolder {
    protected final View itemView;
    private PartitionRowType m_rowType;

    protected BasePartitionRowViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public PartitionRowType getRowType() {
        return m_rowType;
    }

    protected View getWizardView() {
        return itemView.findViewById(R.id.wizard_row_contents);
    }

    /**
     * The view that shows rows of the given type in this holder, or null when it has none.
     */
    protected abstract View getRowView(PartitionRowType type);

    /**
     * Binds the row's views; returns the view to show, or null.
     */
    protected abstract View bindRowType(PartitionRow data, PartitionRowType type);

    @Override
    public void bindRow(TableRow item) {
        if (!(item instanceof PartitionRow)) {
            return;
        }
        PartitionRow row = (PartitionRow) item;
        PartitionRowType type = row.getRowType();
        if (m_rowType != null && m_rowType != type) {
            ViewUtils.setVisible(getRowView(m_rowType), false);
        }
        m_rowType = type;
        ViewUtils.setVisible(bindRowType(row, type), true);
    }
}
