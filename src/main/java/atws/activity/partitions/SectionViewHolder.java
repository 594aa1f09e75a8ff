package atws.activity.partitions;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

/**
 * Holder of a section heading of the partitioned portfolio: the section's name.
 */
class SectionViewHolder extends TableViewHolder {
    private final TextView m_text;

    SectionViewHolder(View itemView) {
        super(itemView);
        m_text = (TextView) itemView.findViewById(R.id.column_1);
    }

    @Override
    public void bindRow(TableRow item) {
        m_text.setText(item.getLabel());
    }
}
