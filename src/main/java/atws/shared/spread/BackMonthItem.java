/*
 * Models one back-month entry under a front month. It is built from a ContractGroup whose expiry
 * becomes its date and whose label becomes its description. It also holds the front and back
 * contract lists that SpreadAdapter inserts as rows when the entry is selected. Two flags drive
 * the UI: selected shows the down line, and expanded records which entry owns the currently chosen
 * contract.
 */
package atws.shared.spread;

import contract.model.ContractGroup;

import java.util.ArrayList;
import java.util.Date;

public class BackMonthItem extends SpreadRow {
    ContractGroup source;
    private Date date;
    private ArrayList<ContractItem> frontContracts;
    private ArrayList<ContractItem> backContracts;
    private boolean selected;
    private boolean expanded;

    public Date getDate () {
        return date;
    }

    public ArrayList<ContractItem> getFrontContracts() {
        return frontContracts;
    }

    public ArrayList<ContractItem> getBackContracts() {
        return backContracts;
    }

    public String getDescription () {
        return source.getLabel();
    }

    public boolean isSelected () {
        return selected;
    }

    public boolean isExpanded () {
        return expanded;
    }

    public void setSelected ( boolean select ) {
        this.selected = select;
    }

    public void setExpanded ( boolean expand ) {
        this.expanded = expand;
    }

    public BackMonthItem ( ContractGroup contract, ArrayList<ContractItem> frontContracts, ArrayList<ContractItem> backContracts ) {
        // Row type 1 identifies a back month. These items live in the nested BackMonthAdapter
        // list, not in SpreadAdapter's flat rows.
        super(1);
        this.source = contract;
        // getExpiry is treated as epoch milliseconds, because that is what the Date(long)
        // constructor expects.
        this.date = new Date( contract.getExpiry() );
        this.frontContracts = frontContracts;
        this.backContracts = backContracts;
        selected = false;
        expanded = false;
    }
}
