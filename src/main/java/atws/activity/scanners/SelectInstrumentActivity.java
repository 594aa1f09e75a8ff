/*
 * Lets the user pick an instrument. A SelectInstrumentPresenter fills the shared scanners_list
 * layout, and when a result with request code 2 comes back OK, its data becomes this activity's
 * result and the activity closes. The toolbar navigation icon acts as back.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.scanners.SelectInstrumentPresenter;
import atws.shared.activity.scanners.SelectInstrumentView;

public class SelectInstrumentActivity extends BaseActivity
        implements SelectInstrumentView {

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.scanners_list);
        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The presenter is not kept in a field; it is only initialized with this view and the
        // window's root view.
        SelectInstrumentPresenter presenter = new SelectInstrumentPresenter();
        presenter.initialize(this, getWindow().getDecorView());
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results leave this screen open without setting a result.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public Activity getContractView() {
        return this;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }
}
