package atws.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import account2.ContractRecord;

import atws.app.R;
import atws.shared.resources.StringResources;

import columns.ColumnSet;

/**
 * A section of the contract details screen, added to the parent: a header row with its title and,
 * below it, the section's content from its layout. The section binds to the host's
 * contract at once; tapping the header opens it (secondary mode), which builds its views the first
 * time. The section's page under its key holds it as its view.
 */
public abstract class ContractDetailsBaseView {
    private final String m_sectionKey;
    private final ContractDetailsHost m_host;
    private final LinearLayout m_view;
    private final View m_content;
    private boolean m_secondaryMode;
    private boolean m_viewsReady;

    protected ContractDetailsBaseView(String sectionKey, ViewGroup parent, ContractDetailsHost host, Object contract, int layoutId, int titleResId) {
        this(sectionKey, parent, host, contract, layoutId, StringResources.getString(titleResId));
    }

    protected ContractDetailsBaseView(String sectionKey, ViewGroup parent, ContractDetailsHost host, Object contract, int layoutId, String title) {
        m_sectionKey = sectionKey;
        m_host = host;
        m_view = new LinearLayout(parent.getContext());
        m_view.setOrientation(LinearLayout.VERTICAL);
        View headerView = createHeaderView(title);
        m_content = host.getLayoutInflater().inflate(layoutId, m_view, false);
        m_content.setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecondaryMode(!m_secondaryMode);
            }
        });
        m_view.addView(headerView);
        m_view.addView(m_content);
        parent.addView(m_view);
        ContractDetailsSubscription subscription = host.getSubscription();
        if (subscription != null) {
            subscription.sectionFor(host.getActivity(), sectionKey).setView(this);
        }
        onBind(contract);
        onDataChanged(contract);
    }

    /**
     * The header row: the section's title, and a container for what a section shows beside it.
     */
    protected View createHeaderView(String title) {
        View view = m_host.getLayoutInflater().inflate(R.layout.contract_details_section_header, null, false);
        ((TextView) view.findViewById(R.id.sectionTitle)).setText(title);
        return view;
    }

    protected void onBind(Object data) {
    }

    protected void onDataChanged(Object data) {
    }

    protected abstract void initViews();

    public ColumnSet getColumnSet() {
        return new ColumnSet();
    }

    public void onContractChanged(ContractRecord contract) {
    }

    public boolean isSecondaryMode() {
        return m_secondaryMode;
    }

    void setSecondaryMode(boolean secondaryMode) {
        m_secondaryMode = secondaryMode;
        if (secondaryMode && !m_viewsReady) {
            m_viewsReady = true;
            initViews();
        }
        m_content.setVisibility(secondaryMode ? View.VISIBLE : View.GONE);
        ContractRecord record = getRecord();
        if (secondaryMode && record != null) {
            onContractChanged(record);
        }
    }

    public View getView() {
        return m_view;
    }

    /**
     * The section's content under its header.
     */
    public View getContentView() {
        return m_content;
    }

    /**
     * Closes the section.
     */
    public void hide() {
        setSecondaryMode(false);
    }

    /**
     * The screen is destroyed: the section lets go of what it holds.
     */
    public void onDestroy() {
    }

    public View getRootView() {
        return m_view;
    }

    public boolean isShown() {
        return m_content.isShown();
    }

    public ContractDetailsHost getHost() {
        return m_host;
    }

    public ContractRecord getRecord() {
        return m_host.getContract();
    }

    public String getSectionKey() {
        return m_sectionKey;
    }
}
