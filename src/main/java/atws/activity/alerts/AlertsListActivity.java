package atws.activity.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.alerts.AlertsListPresenter;
import atws.shared.activity.alerts.ConditionAdapter;
import atws.shared.activity.alerts.ConditionListScreen;
import atws.shared.activity.alerts.ConditionRowHost;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts list (opened from the drawer and at the start in the alerts mode): its page is an
 * AlertsListController with the list presenter; the presenter fills the list, and the page opens
 * the editor or closes the list. Its page menu creates an alert (the editor for a new one).
 */
public class AlertsListActivity extends BaseActivity<AlertsListController> implements ConditionListScreen, PageConfigProvider, ActivityListener {

    private AlertsListController m_controller;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.alerts_list);
        getToolbar().setTitleText(StringResources.getString(R.string.ALERTS));
        getDefaultController();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_3dot;
    }

    @Override
    protected PageType<?> getDefaultController() {
        if (m_controller == null) {
            m_controller = getCurrentController();
        }
        if (m_controller == null) {
            m_controller = new AlertsListController(new AlertsListPresenter(this), getActivityKey());
        }
        return m_controller;
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.alerts_list);
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public ConditionAdapter getAdapter() {
        return (ConditionAdapter) getListView().getAdapter();
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    /**
     * Shows the adapter's rows; the page reports their requests' results.
     */
    @Override
    public ConditionRowHost createAdapter(ConditionAdapter adapter) {
        getListView().setAdapter(adapter);
        getListView().setEmptyView(getEmptyView());
        return m_controller;
    }

    void close() {
        finish();
    }

    void showEditor() {
        startActivity(new Intent(this, AlertEditActivity.class));
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> items = new ArrayList<>();
        items.add(new PageConfigContext<>(StringResources.getString(R.string.CREATE_ALERT), PageConfigContext.ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                showEditor();
            }
        }, null, "CreateAlert"));
        return items;
    }
}
