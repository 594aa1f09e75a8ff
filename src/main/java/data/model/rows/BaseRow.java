package data.model.rows;

import app.position.ContractItem;

import contract.ContractId;

import data.table.TableRow;

/**
 * A row of a position table: it stands for a contract, which a click on it opens.
 */
public abstract class BaseRow<V> extends TableRow<ContractId, V> {

    /**
     * Null for a row that stands for no contract.
     */
    public abstract ContractItem getContract();
}
