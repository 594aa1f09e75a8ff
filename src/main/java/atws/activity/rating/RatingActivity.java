/*
 * Hosts a single RatingFragment in a themed screen that has the navigation drawer and a back-style
 * title bar, whose navigation icon behaves like the back key.
 */
package atws.activity.rating;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActivityFragment;
import atws.activity.base.SingleFragmentActivity;
import atws.app.R;

public class RatingActivity extends SingleFragmentActivity {

    @Override
    protected ActivityFragment createFragment() {
        return new RatingFragment();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Attached after super.onCreateContent has run; tapping the title bar's navigation view
        // does exactly what the system back key does.
        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
