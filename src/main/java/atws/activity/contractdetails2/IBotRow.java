/*
 * Contract details section for the IBOT page type. It hides the row title, fills the label with
 * the section's panel name in a formatted prompt, and opens an external link for the host's
 * contract when the ask button is pressed. Contract data updates change nothing here.
 */
package atws.activity.contractdetails2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import utils.Logger;

import atws.app.R;
import atws.shared.activity.e.ExternalLinkHelper;
import atws.shared.resources.StringResources;
import atws.shared.persistent.PersistentPageType;

import contract.SymbolInfo;

public class IBotRow extends ContractDetailsBaseView {
    public static final PersistentPageType IBOT_SECTION = PersistentPageType.IBOT;
    private TextView m_ibotRowLabel;

    IBotRow(ContractDetailsHost host, ViewGroup dtTable, SymbolInfo contract) {
        super(IBOT_SECTION.getKey(), dtTable, host, contract, R.layout.ask_ibot_layout, IBOT_SECTION.getTitleResId());
    }

    @Override
    protected void onDataChanged(Object contractDetails) {
    }

    @Override
    protected void initViews() {
        View view = getRootView();
        view.findViewById(R.id.iBotRowTitle).setVisibility(View.GONE);
        m_ibotRowLabel = (TextView) view.findViewById(R.id.iBotRowLabel);

        setLabelText(ContractDetailsActivity2.findPanel(getSectionKey()));

        TextView ibotAdvOptions = (TextView) view.findViewById(R.id.iBotAdvOptions);
        ibotAdvOptions.setText(R.string.MORE_MKT_DATA_ON_IBOT);
        ibotAdvOptions.setLines(4);

        ((Button) view.findViewById(R.id.askIBotLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IBotRow botRow = IBotRow.this;
                // Opens the external link keyed by QuoteDetails for the host's current contract.
                ExternalLinkHelper.open(botRow.getHost().getActivity(), "QuoteDetails", botRow.getHost().getContract(), null);
            }
        });
    }

    void setLabelText(CharSequence title) {
        // Does nothing before initViews has found the label. The label is also left alone when its
        // text already equals the raw title; otherwise the title is placed into the formatted
        // prompt. title must not be null.
        if (m_ibotRowLabel != null) {
            if (!Logger.equal(m_ibotRowLabel.getText(), title.toString())) {
                m_ibotRowLabel.setText(String.format(StringResources.getString(R.string.GET_MORE_INFO_FROM_IBOT), title));
            }
        }
    }
}
