package atws.activity.selectcontract;

import android.app.Activity;
import android.app.Dialog;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.selectcontract.ContractSelectPresenter;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.activity.selectcontract.ContractSelectionListener;

import contract.ComboGroup;
import contract.ContractBase;
import contract.ContractDescription;
import contract.ContractFilterRequest;

import model.quote.QuoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The page behind the contract selection screen. It holds the presenter (the company and sec type
 * picked in the search, the filters and the contract picked) while the screen comes and goes, and
 * hands the presenter's news to it.
 */
public class SelectContractSubscription extends BaseSubscription<SelectContractBaseActivity> implements ContractSelectionListener {
    private final ContractSelectPresenter m_presenter = new ContractSelectPresenter(this);
    private ContractSelectedParcelable m_selected;

    private static SelectContractSubscription s_current;

    public SelectContractSubscription(PageType.BaseActivityType key) {
        super(key);
    }

    /**
     * The page of the search the screens show now, or null before the first.
     */
    static SelectContractSubscription current() {
        return s_current;
    }

    static synchronized SelectContractSubscription obtain() {
        if (s_current == null) {
            s_current = new SelectContractSubscription(new PageType.BaseActivityType(SelectContractBaseActivity.class.getName()));
        }
        return s_current;
    }

    public ContractSelectPresenter getPresenter() {
        return m_presenter;
    }

    /**
     * A sec type of a company found: the presenter narrows it down (the selection screen) or
     * fetches it at once.
     */
    public void select(ComboGroup company, ContractFilterRequest secType) {
        m_selected = null;
        // the contract picked last is not this company's (the presenter keeps its subject through init)
        m_presenter.setSubject((ContractDescription) null);
        m_presenter.init(company, secType, false);
        m_presenter.reset2();
    }

    public void prepareDialog(Dialog dialog) {
    }

    public Dialog createDialog(Activity activity) {
        return null;
    }

    @Override
    protected void onBind(SelectContractBaseActivity activity) {
        deliver(activity);
    }

    private void deliver(final SelectContractBaseActivity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_selected != null) {
                    ContractSelectedParcelable selected = m_selected;
                    m_selected = null;
                    activity.onContractSelected(selected);
                } else {
                    activity.scheduleRefresh();
                }
            }
        });
    }

    private void notifyMessage(final String text) {
        final SelectContractBaseActivity activity = getActivity();
        if (activity != null && text != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showMessage(text);
                }
            });
        }
    }

    // ContractSelectionListener

    @Override
    public void setLoading(boolean loading) {
        deliver(getActivity());
    }

    @Override
    public void onContractSelected(ContractSelectedParcelable contract) {
        m_selected = contract;
        deliver(getActivity());
    }

    @Override
    public void onDataChanged() {
        deliver(getActivity());
    }

    @Override
    public void onLoadingStarted() {
        deliver(getActivity());
    }

    @Override
    public void onError() {
        deliver(getActivity());
    }

    @Override
    public void onSymbolChanged(String symbol, String statusText) {
        notifyMessage(statusText);
    }

    @Override
    public void onMessage(String text) {
        notifyMessage(text);
    }

    @Override
    public void onQuotesSelected(List<QuoteItem> quoteItems) {
        if (!quoteItems.isEmpty()) {
            onContractSelected(new ContractSelectedParcelable(quoteItems.get(0)));
        }
    }

    @Override
    public void onContractsSelected(ContractSelectedParcelable[] details) {
        if (details.length > 0) {
            onContractSelected(details[0]);
        }
    }

    @Override
    public void onContractsLoaded(String key, ArrayList<ContractBase> contracts) {
        deliver(getActivity());
    }
}
