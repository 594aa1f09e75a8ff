package atws.activity.contractdetails2;

import android.view.ViewGroup;
import android.widget.TextView;

import utils.Logger;

import account2.ContractRecord;

import atws.app.R;
import atws.shared.persistent.PersistentPageType;

/**
 * The underlying section of the contract details screen: the contract's underlying, its symbol and type. Its page
 * (UnderlyingController, under the section's key) shows it again whenever the section shows.
 */
class UnderlyingView extends ContractDetailsBaseView {
    private TextView m_symbol;
    private TextView m_type;

    UnderlyingView(ViewGroup parent, ContractDetailsHost host, Object contract) {
        super(PersistentPageType.UNDERLYING.getKey(), parent, host, contract, R.layout.contract_details_section_mkt_data_value,
                PersistentPageType.UNDERLYING.getTitle());
    }

    @Override
    protected void initViews() {
        m_symbol = (TextView) getContentView().findViewById(R.id.label);
        m_type = (TextView) getContentView().findViewById(R.id.value);
    }

    @Override
    public void onContractChanged(ContractRecord contract) {
        if (m_symbol != null) {
            m_symbol.setText(Logger.nullToEmpty(contract.getUnderlyingSymbol()));
            m_type.setText(Logger.nullToEmpty(contract.getUnderlyingType()));
        }
    }
}
