package atws.activity.selectcontract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import atws.app.R;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.TwsToolbar;

import contract.ComboGroup;
import contract.ContractFilterRequest;

/**
 * Base of the contract selection screen: the title bar over the content, the page that holds the
 * search's pick and its filters (SelectContractSubscription) while the screen comes and goes, and
 * the contract picked handed on as the callers asked.
 */
public abstract class SelectContractBaseActivity extends AppCompatActivity {
    private TwsToolbar m_titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        onCreateGuarded(savedInstanceState);
    }

    protected abstract void onCreateGuarded(Bundle savedInstanceState);

    protected abstract int windowTitleLayout();

    /**
     * The title bar is the screen's own (its title layout), not the window's.
     */
    protected boolean useCustomTitleBar() {
        return true;
    }

    /**
     * The content under the title bar of windowTitleLayout.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (useCustomTitleBar()) {
            m_titleBar = (TwsToolbar) getLayoutInflater().inflate(windowTitleLayout(), root, false);
            root.addView(m_titleBar);
        }
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /**
     * Runs once the screen's content is set and its page found, before the screen fills it; the base's content
     * (the title bar over the layout) is complete by then, so it adds nothing.
     */
    protected void initLayout() {
    }

    public TwsToolbar getTitleBar() {
        return m_titleBar;
    }

    protected View getActivityRoot() {
        return findViewById(android.R.id.content);
    }

    /**
     * The page of the search, made at the first screen that asks.
     */
    public SelectContractSubscription getSubscription() {
        return SelectContractSubscription.obtain();
    }

    /**
     * The page of the selection: a company's sec type just picked in the contract search starts it.
     */
    protected SelectContractSubscription locateSubscription() {
        Object[] picked = QueryContractActivity.takePickedSecType();
        if (picked != null) {
            SelectContractSubscription subscription = SelectContractSubscription.obtain();
            subscription.select((ComboGroup) picked[0], (ContractFilterRequest) picked[1]);
            return subscription;
        }
        return SelectContractSubscription.current();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeGuarded();
    }

    protected void onResumeGuarded() {
        getSubscription().attachActivity(this);
    }

    @Override
    protected void onPause() {
        SelectContractSubscription subscription = locateSubscription();
        if (subscription != null) {
            subscription.detachActivity(this);
        }
        super.onPause();
    }

    protected boolean isSelfManagedActivity() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        onSaveInstanceStateGuarded(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onSaveInstanceStateGuarded(Bundle outState) {
    }

    public void scheduleRefresh() {
    }

    abstract void showMessage(String message);

    /**
     * The contract picked: on to the screen the caller names, back to the screen that asked for
     * it, or to the contract's details.
     */
    void onContractSelected(ContractSelectedParcelable contract) {
        openSelected(this, contract);
    }

    /**
     * The contract picked on the screen (a search screen of either kind) goes where the screen's intent says.
     */
    static void openSelected(android.app.Activity activity, ContractSelectedParcelable contract) {
        Intent intent = activity.getIntent();
        String redirect = intent.getStringExtra("atws.selectcontract.redirect_to");
        Intent data = new Intent();
        data.putExtra("atws.contractdetails.data", contract);
        if (redirect != null) {
            data.putExtras(intent);
            data.setClassName(activity, redirect);
            activity.startActivity(data);
            activity.finish();
        } else if (intent.getBooleanExtra("atws.form.selectcontract.returnToParent", false) || activity.getCallingActivity() != null) {
            activity.setResult(RESULT_OK, data);
            activity.finish();
        } else {
            data.setClass(activity, ServiceLocator.getActivityClassProvider().getContractDetailsClass());
            activity.startActivity(data);
        }
    }
}
