package atws.activity.partitions;

import android.view.View;

/**
 * Holder of a subsection heading of the partitioned portfolio: the subsection's name.
 */
class SubsectionViewHolder extends SectionViewHolder {

    SubsectionViewHolder(View itemView) {
        super(itemView);
    }
}
