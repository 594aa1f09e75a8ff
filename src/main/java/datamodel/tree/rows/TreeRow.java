package datamodel.tree.rows;

import java.util.Collections;
import java.util.List;

import app.position.ContractItem;
import app.position.PositionData;

import data.model.rows.PositionRow;

/**
 * A row of a tree table of positions: a top-level position, or one of its partitions (child
 * positions). A row with children expands to show them; the children of a collapsed row are hidden.
 */
public abstract class TreeRow extends PositionRow {
    private boolean m_hidden;

    protected TreeRow(ContractItem item) {
        super(positionOf(item));
    }

    /**
     * A partition row: hidden until its parent row is expanded.
     */
    protected TreeRow(PositionData position) {
        super(position);
        m_hidden = true;
    }

    private static PositionData positionOf(ContractItem item) {
        PositionData position = new PositionData();
        position.setItem(item);
        return position;
    }

    public List<? extends TreeRow> getChildren() {
        return Collections.emptyList();
    }

    public int getChildCount() {
        return getChildren().size();
    }

    public boolean isPartition() {
        return false;
    }

    /**
     * The market data priority of the row's cells: positions share one.
     */
    public int getPriority() {
        return 0;
    }

    public boolean isHidden() {
        return m_hidden;
    }

    /**
     * Placeholders can't be selected.
     */
    public boolean isSelectable() {
        return !isPlaceholder();
    }

    @Override
    public boolean isExpandable() {
        return getChildCount() > 0;
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        super.onExpandedChanged(expanded);
        for (TreeRow child : getChildren()) {
            child.m_hidden = !expanded;
        }
    }
}
