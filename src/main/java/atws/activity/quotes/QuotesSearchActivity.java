/*
 * A variant of the watchlist screen for search results. It has no nav menu, no symbol search, no
 * options menu and no page actions. The nav button acts as back, and the screen hosts a
 * QuotesSearchFragment.
 */
package atws.activity.quotes;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import atws.activity.base.ActivityFragment;
import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;

import java.util.List;

public class QuotesSearchActivity extends QuotesActivity<QuotesRestoringPresenter> {
    @Override
    public boolean hasNavMenu() { return false; }
    @Override
    protected int getTitleLayoutId() { return R.layout.window_title_default_back; }
    @Override
    protected void openSymbolSearch() { /* do nothing */ }
    @Override
    protected View.OnClickListener createSearchClickListener() { return null; }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { return false; }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        // Returns null rather than an empty list, so there are no page actions.
        return null;
    }

    @Override
    public void onNavMenuClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        View headerView = findViewById(R.id.header_label);
        if (headerView != null) {
            // Removes the header background only when the header view exists in this layout.
            headerView.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        // The title is refreshed each time the delegate is shown.
        updateTitle();
    }

    @Override
    protected ActivityFragment createFragment() {
        QuotesSearchFragment fragment = new QuotesSearchFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
