/*
 * Contract part of the alert editor: filled from a saved condition or a chosen contract, it
 * returns symbol and button text and shows error text.
 */
package atws.shared.activity.alerts;

import atws.shared.activity.selectcontract.ContractSelectedParcelable;

public interface ContractSelectionView {
    void setContractFields(String symbol, String exchangeStr, String rulesStr);
    void setConditionText(String text);
    void setContract(ContractSelectedParcelable contract);
    void setResultCode(int code);

    String getSymbol();
    String getButtonText();
}
