package data.portfolio.row;

import app.position.ContractItem;

import data.model.rows.PositionRow;

import positions.PositionItem;

/**
 * A row of a portfolio table made from a position item. A position with partitions (child
 * positions) expands to show them.
 */
public class PortfolioRow extends PositionRow {

    public PortfolioRow(PositionItem position) {
        super(position);
    }

    @Override
    public PositionItem getPosition() {
        return (PositionItem) super.getPosition();
    }

    @Override
    public boolean isExpandable() {
        ContractItem item = getContract();
        return item != null && !item.getChildren().isEmpty();
    }

    @Override
    public String toString() {
        return "PortfolioRow[position=" + getPosition() + "]";
    }
}
