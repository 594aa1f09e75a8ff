package atws.shared.activity.scanners;

import account2.AccountBase;
import contract.ContractId;
import data.contract.ContractDetails;
import data.rows.ContractRow;
import data.table.TableRow;
import privatelabel.LinkEntry;
import utils.Logger;

/**
 * A contract a scanner found: its symbol, and its conid or its exchange as the scan's reply names it; the scanned
 * field's label and the contract's value of it.
 */
public class ScannerResultRow extends TableRow<String, String> implements ContractRow {

    private final LinkEntry m_entry;
    private final ContractDetails m_contract;
    private final String m_field;
    private final String m_value;

    public ScannerResultRow(LinkEntry entry, String field, String value) {
        m_entry = entry;
        m_field = field;
        m_value = value;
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

    /**
     * What the row shows beside its symbol: the scanned field's label.
     */
    @Override
    public String getHeadline() {
        return m_field;
    }

    public String getValue() {
        return m_value;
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
