package atws.shared.activity.scanners;

import account2.AccountBase;
import contract.ContractId;
import data.contract.ContractDetails;
import data.rows.ContractRow;
import data.table.TableRow;
import privatelabel.LinkEntry;
import utils.Logger;

/**
 * A contract a scanner found: its symbol, and its conid or its exchange as the scan's reply names it.
 */
public class ScannerResultRow extends TableRow<String, String> implements ContractRow {

    private final LinkEntry m_entry;
    private final ContractDetails m_contract;

    public ScannerResultRow(LinkEntry entry) {
        m_entry = entry;
        int conid = 0;
        if (entry.isPhone()) {
            try {
                conid = Integer.parseInt(entry.getTarget().trim());
            } catch (NumberFormatException e) {
                Logger.warning("Scanner result without a valid conid: " + entry);
            }
        }
        m_contract = new ContractDetails(new ContractId(conid, entry.isPhone() ? null : entry.getTarget()));
        m_contract.setSymbol(entry.getTitle());
    }

    @Override
    public String getRowId() {
        return m_entry.getTitle() + "@" + m_entry.getTarget();
    }

    @Override
    public String getLabel() {
        return m_entry.getTitle();
    }

    @Override
    public String getHeadline() {
        return m_entry.getTitle();
    }

    @Override
    public ContractDetails getContractDetails() {
        return m_contract;
    }

    /**
     * A scan's result is held in no account.
     */
    @Override
    public AccountBase getAccount() {
        return null;
    }
}
