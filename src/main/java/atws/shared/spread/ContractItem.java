/*
 * Wraps a ContractDetail as a contract row (type 2) and passes its text fields straight through.
 * It also stores start and end dates and a selected flag that SpreadAdapter sets when the user
 * picks this contract.
 */
package atws.shared.spread;

import api.futures.spread.combo.contract.model.ContractDetail;

import java.util.Date;

/**
 * Represents a row used by the contract holder.
 */
public class ContractItem extends SpreadRow {
    private ContractDetail contract;
    private Date startDate;
    private Date endDate;
    private boolean selected;

    public String getTitle() {
        return contract.getTitle();
    }

    public String getSubtitle() {
        return contract.getSubtitle();
    }

    public String getDescription() {
        return contract.getDescription();
    }

    public String getNotes() {
        return contract.getNotes();
    }

    public String getContractId() {
        return contract.getContractId();
    }

    /**
     * Returns the ContractDetail value as is; no processing happens here.
     */
    public String getFrontType() {
        return contract.getFrontType();
    }

    public String getBackType() {
        return contract.getBackType();
    }

    /**
     * The front and back dates are the same fields that getStartDate and getEndDate return, so
     * both pairs of accessors always agree.
     */
    public Date getFrontDate() {
        return startDate;
    }

    public Date getBackDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isSelected () {
        return selected;
    }

    public void setSelected ( boolean select ) {
        this.selected = select;
    }

    /**
     * Both millisecond values become Date objects once, at construction. The dates cannot change
     * later because there are no setters for them.
     */
    public ContractItem( ContractDetail contract, long startMillis, long endMillis ) {
        super(2);
        this.contract = contract;
        this.startDate = new Date( startMillis );
        this.endDate = new Date( endMillis );
        selected = false;
    }
}
