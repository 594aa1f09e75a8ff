package data.model.rows;

import app.position.ContractItem;
import app.position.PositionData;

import contract.ContractId;

import utils.Logger;

/**
 * A row of the portfolio table: one position, keyed by its contract id and labelled by its symbol.
 * A row without a position's contract is a placeholder, which clicks ignore.
 */
public abstract class PositionRow extends BaseRow<PositionData> {
    private final PositionData m_position;

    protected PositionRow(PositionData position) {
        m_position = position;
    }

    public PositionData getPosition() {
        return m_position;
    }

    @Override
    public ContractItem getContract() {
        return m_position.getItem();
    }

    public boolean isPlaceholder() {
        return getContract() == null;
    }

    @Override
    public ContractId getRowId() {
        return m_position.getConid();
    }

    @Override
    public String getLabel() {
        ContractItem item = getContract();
        return item == null ? "" : Logger.isEmpty(item.getLocalSymbol()) ? item.getSymbol() : item.getLocalSymbol();
    }
}
