/*
 * Hosts the bot screen as a web-driven activity whose fragment is built with the intent extras as
 * its arguments. When the extras carry a non-empty bot_origin, the nav menu is turned off: the
 * back-style title layout is used and the nav button goes back instead of opening the menu. The
 * help button is hidden in development builds and otherwise opens the bot help page in a browser.
 */
package atws.activity.ibbot;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.activity.base.NavMenuHost;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.util.ViewUtils;

import account2.Control;

public class IBBotActivity<T extends WebDrivenSubscription<?>> extends WebDrivenActivity<T> implements NavMenuHost {

    private boolean navMenuEnabled = true;

    @Override
    protected ActivityFragment createFragment() {
        return createFragment2();
    }

    /**
     * The screen's page is its fragment's IBot subscription (the screen subscribes it as it shows, which opens the
     * web app channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    public boolean isNavMenuEnabled() {
        return navMenuEnabled;
    }

    @Override
    protected int getLayoutResource() {
        return navMenuEnabled ? R.layout.window_title_ibbot : R.layout.window_title_ibbot_back;
    }

    @Override
    public void onNavMenuClick(View view) {
        // With the menu disabled, the same title-bar button acts as a back button, matching the
        // back layout chosen in getLayoutResource.
        if (navMenuEnabled) {
            super.onNavMenuClick(view);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected WebDrivenFragment createFragment2() {
        WebDrivenFragment f = new IBBotFragment<>();
        // All extras are handed on, so the fragment can read the origin, contract and order data
        // keys from its arguments.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // A given origin replaces the nav menu with a back button
        if (b != null && Logger.isNotEmpty(b.getString("bot_origin"))) {
            navMenuEnabled = false;
        }
        // The flag is decided before the base setup runs, so any layout or menu query made during
        // that setup sees the final value.
        super.onCreateActivity(savedInstanceState);
        // Runs after the base setup because it looks up the help view inside the content view.
        setupHelpButton();
    }

    private void setupHelpButton() {
        View help = getContentView().findViewById(R.id.help);
        if (Control.isDevelopmentBuild()) {
            help.setVisibility(View.GONE);
        } else {
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openBrowser reports failure by returning false, and that case shows a short
                    // toast instead.
                    if (!ViewUtils.openBrowser(IBBotActivity.this, "https://www.broker.example/bot")) {
                        Toast.makeText(IBBotActivity.this, R.string.UNABLE_TO_OPEN_BROWSER, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
