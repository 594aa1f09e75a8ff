package atws.activity.contractdetails;

import android.view.View;
import android.widget.TextView;

import account2.ContractRecord;
import atws.app.R;
import utils.Logger;

/**
 * The security panel of the contract details (security_panel in contract_details_new): the contract's description and
 * its sec type, exchange and currency, shown from its record; hidden until the record has a description.
 */
class SecurityPanel {
    private final View m_panel;
    private final TextView m_description;
    private final TextView m_details;

    SecurityPanel(View contentView, ContractDetailsActivity activity) {
        m_panel = contentView.findViewById(R.id.security_panel);
        m_description = (TextView) contentView.findViewById(R.id.security_description);
        m_details = (TextView) contentView.findViewById(R.id.security_details);
        reset();
    }

    /**
     * Shows the record's security fields (the position is shown by the position panel).
     */
    void update(ContractRecord record, int positionSize) {
        String description = record.getDescription();
        m_description.setText(Logger.nullToEmpty(description));
        StringBuilder details = new StringBuilder();
        for (String part : new String[] {record.getSecType(), record.getExchange(), record.getCurrency()}) {
            if (Logger.isNotEmpty(part)) {
                if (details.length() > 0) {
                    details.append(" \u00b7 ");
                }
                details.append(part);
            }
        }
        m_details.setText(details.toString());
        m_panel.setVisibility(Logger.isNotEmpty(description) ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the panel (the account changed; the record's fields come again).
     */
    void reset() {
        m_description.setText("");
        m_details.setText("");
        m_panel.setVisibility(View.GONE);
    }
}
