/*
 * Lets the user choose a scanner type through a ScannerTypeLogic on the shared scanners_list
 * layout. An OK result with request code 3 is passed on unchanged as this activity's result and
 * the activity closes, so the choice travels back to the screen that opened it. The toolbar
 * navigation icon acts as back.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.scanners.ScannerTypeLogic;
import atws.shared.activity.scanners.SelectScannerTypeView;

public class SelectScannerTypeActivity extends BaseActivity
        implements SelectScannerTypeView {

    /**
     * Set only in onCreateContent and kept for the activity's lifetime.
     */
    private ScannerTypeLogic scannerTypeLogic;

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

        scannerTypeLogic = new ScannerTypeLogic();
        scannerTypeLogic.initialize(this, getWindow().getDecorView());
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results leave this screen open and set no result.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            // close this activity without any user interaction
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
