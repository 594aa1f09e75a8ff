/*
 * Quotes screen for a combo's legs. Page editing, the options menu, search and page config
 * contexts are all turned off, the title bar has a back button, and there are no tabs. The content
 * fragment gets the launching intent's extras as its arguments, and that is where it reads the leg
 * conids from.
 */
package atws.activity.contractdetails;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import atws.activity.base.ActivityFragment;
import atws.activity.quotes.BaseQuotesFragment;
import atws.activity.quotes.QuotesActivity;
import atws.activity.quotes.QuotesPresenter;
import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;

import java.util.List;

public class ComboLegsQuotesActivity extends QuotesActivity<QuotesPresenter> {
    @Override
    public boolean allowsPageEditing() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return null;
    }

    @Override
    public List<PageConfigContext<?>> getContexts() {
        return null;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    protected ActivityFragment createFragment() {
        // The fragment reads the legs' conid list from these arguments, so the launching intent
        // must carry it under the key the fragment expects.
        BaseQuotesFragment fragment = new ComboLegsQuotesFragment();
        Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected void initTabs() {
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        // The title is refreshed every time the screen is shown, after the base class has handled
        // showing.
        updateTitle();
    }

}
