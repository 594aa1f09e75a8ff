/*
 * Wraps an activity's content in a drawer layout whose navigation view carries a custom header,
 * the app's navigation menu and a footer with logout and account-management buttons. Each
 * constructor inflates drawer_layout, places the content (given as a layout id, a view, or a view
 * with layout params) into its content_frame, and then calls setupNavigation. setupNavigation adds
 * a drawer listener that refreshes the menu once per opening and updates the header on every
 * drawer state change, plus click handlers on the header and footer. updateHeader reads the
 * read-only flag and the current account each time it runs, so the header reflects the state when
 * the drawer moves rather than when it was built.
 */
package atws.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import utils.Logger;

import account.Account;

import atws.activity.base.HotKeyManager;
import atws.activity.links.AccountLinksActivity;
import atws.activity.login.FullAccessLoginActivity;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.menu.NavigationMenuManager;
import atws.activity.menu.NavigationMenuBuilder;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import account2.Control;

public class NavMenuDrawer {
    /**
     * Assigned near the end of setupNavigation; the drawer listener and click handlers read it
     * only when invoked, after it has been set.
     */
    private NavigationMenuManager menuController;
    private DrawerLayout drawerLayout;

    private LinearLayout readOnlyButton;

    private TextView accountText;
    private TextView simTradingSign;
    private TextView aliasText;

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public NavMenuDrawer(int contentResId, AppCompatActivity appActivity) {
        inflateDrawerLayout(contentResId, appActivity);
    }

    public NavMenuDrawer(View contentView, AppCompatActivity appActivity) {
        inflateDrawerWithView(contentView, appActivity);
    }

    public NavMenuDrawer(View contentView, AppCompatActivity appActivity, ViewGroup.LayoutParams params) {
        inflateDrawerWithViewParams(contentView, appActivity, params);
    }

    private void inflateDrawerLayout(int contentResId, AppCompatActivity appActivity) {
        LayoutInflater inflater = appActivity.getLayoutInflater();
        // Inflated with no parent, so the drawer is a detached root that the caller must attach.
        drawerLayout = (DrawerLayout)inflater.inflate(R.layout.drawer_layout, null);
        ViewGroup frame = (FrameLayout)drawerLayout.findViewById(R.id.content_frame);
        // attachToRoot true adds the inflated content straight into the content frame.
        inflater.inflate(contentResId, frame, true);
        setupNavigation(appActivity);
    }

    private void inflateDrawerWithView(View contentView, AppCompatActivity appActivity) {
        drawerLayout = (DrawerLayout)appActivity.getLayoutInflater().inflate(R.layout.drawer_layout, null);
        FrameLayout content = (FrameLayout)drawerLayout.findViewById(R.id.content_frame);
        // The view passed here must not already have a parent, since addView throws
        // IllegalStateException for a view that does.
        content.addView(contentView);
        setupNavigation(appActivity);
    }

    private void inflateDrawerWithViewParams(View contentView, AppCompatActivity appActivity, ViewGroup.LayoutParams params) {
        drawerLayout = (DrawerLayout)appActivity.getLayoutInflater().inflate(R.layout.drawer_layout, null);
        FrameLayout content = (FrameLayout)drawerLayout.findViewById(R.id.content_frame);
        content.addView(contentView, params);
        setupNavigation(appActivity);
    }

    private void setupNavigation(AppCompatActivity appActivity) {
        // A final copy, so that the anonymous listeners below can capture the activity.
        final AppCompatActivity appActivityFinal = appActivity;
        NavigationView navigationView = (NavigationView)drawerLayout.findViewById(R.id.nav_menu_nav_view);
        LayoutInflater inflater = appActivity.getLayoutInflater();

        LinearLayout header = (LinearLayout)inflater.inflate(R.layout.nav_menu_header, null, false);
        navigationView.addHeaderView(header);

        RelativeLayout footer = (RelativeLayout)inflater.inflate(R.layout.nav_menu_footer, null, false);
        // The footer lives inside the menu as the action view of a disabled, untitled item, so it
        // scrolls with the menu and cannot be selected.
        MenuItem footerItem = navigationView.getMenu().add(R.id.footer_group, 0, 0, null);
        footerItem.setActionView(footer);
        footerItem.setEnabled(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Stays true until the first slide of an opening and is reset on close, so refreshMenu
            // runs once per opening rather than on every slide offset.
            boolean firstSlide = true;

            @Override
            public void onDrawerStateChanged(int newState) {
                // Every state change (dragging, settling, idle) re-reads the header data.
                updateHeader();
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (firstSlide) {
                    menuController.refreshMenu();
                    firstSlide = false;
                }
            }
            @Override
            public void onDrawerOpened(View drawerView) {}
            @Override
            public void onDrawerClosed(View drawerView) {
                firstSlide = true;
            }
        });

        // The anonymous subclass supplies AppNavigationMenu as the menu base and gives it this
        // drawer and the activity.
        menuController = new NavigationMenuManager(appActivity, navigationView) {
            @Override
            protected NavigationMenuBuilder createMenuBase(Activity activity, NavigationView navigationView) {
                return new AppNavigationMenu(NavMenuDrawer.this, appActivityFinal, navigationView);
            }
        };

        header.findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
            // Never reset, so the hot-key panel opens on the 5th, 10th, 15th click and so on.
            private int clickCount;

            @Override
            public void onClick(View v) {
                Logger.debug("header right icon click. m_count=" + clickCount);
                clickCount++;
                // Skipped once ViewUtils.hotKeysFailed is set. A failure here sets that static
                // flag, which also stops the login screen from attaching its hot-key watcher.
                if (clickCount % 5 == 0 && !ViewUtils.hotKeysFailed) {
                    try {
                        HotKeyManager.show(appActivityFinal);
                    } catch (Exception e) {
                        ViewUtils.hotKeysFailed = true;
                        Logger.err(("PrivateHotKeyManager access error: " + e), e);
                    }
                }
            }
        });
        TextView ibText = (TextView) header.findViewById(R.id.ib_text);
        ImageView ibIcon = (ImageView)header.findViewById(R.id.ib_icon);
        // Prefixed with a space. Development builds show the app name and, when a company logo
        // bitmap is loaded, that logo.
        ibText.setText(" " + (Control.isDevelopmentBuild() ? Control.getAppName() : "IBKR"));
        if (Control.isDevelopmentBuild() && AppInstance.getInstance().getCompanyLogo() != null) {
            ibIcon.setImageBitmap(AppInstance.getInstance().getCompanyLogo());
        }
        readOnlyButton = (LinearLayout) header.findViewById(R.id.read_only_button);
        readOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = ActivityHelper.createIntentWithExtra(appActivityFinal, FullAccessLoginActivity.class, null, null);
                // The extra is the string "true", not a boolean.
                i.putExtra("no_collapse", "true");
                menuController.getMenuBase().launchIntent(i);
                // Turns off saved state for the drawer view, so its open or closed state is not
                // restored if the activity is recreated.
                drawerLayout.setSaveEnabled(false);
                closeDrawer();
            }
        });

        accountText = (TextView) header.findViewById(R.id.acc_text);
        aliasText = (TextView) header.findViewById(R.id.alias_text);
        simTradingSign = (TextView) header.findViewById(R.id.sim_trading_sign);

        Button logoutBtn = (Button)footer.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an open session, dialog 3 is shown on the activity instead of logging
                // out; the drawer closes in both cases.
                if (!AppInstance.getInstance().isSessionOpen()) {
                    appActivityFinal.showDialog(3);
                } else {
                    AppInstance.getInstance().getLoginController().logout();
                }
                closeDrawer();
            }
        });

        Button manageBtn = (Button)footer.findViewById(R.id.manage_btn);
        // Decided once during setup: if managing accounts is not allowed at that point, the button
        // stays hidden for this drawer's life.
        if (AppInstance.getInstance().canManageAccounts()) {
            manageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appActivityFinal.startActivity(new Intent(appActivityFinal, AccountLinksActivity.class));
                    closeDrawer();
                }
            });
        } else {
            manageBtn.setVisibility(View.GONE);
        }
    }

    public void updateHeader() {
        if (AppInstance.getInstance().isReadOnly()) {
            readOnlyButton.setVisibility(View.VISIBLE);
        } else {
            readOnlyButton.setVisibility(View.GONE);
        }
        final Account account = Control.getInstance().getAccount();
        // No account gives an empty label rather than null.
        final String accountID = (account != null) ? account.getLabel() : "";
        accountText.setText(accountID);
        // The alias is always cleared and hidden here.
        aliasText.setText("");
        aliasText.setVisibility(View.GONE);

        String demoAccId = Control.getInstance().getAccountIdOrDefault();
        // The sign is shown upper-cased when the id is present (for example "abc" becomes "ABC")
        // and hidden otherwise.
        if (Logger.isNull(demoAccId)) {
            simTradingSign.setVisibility(View.GONE);
        } else {
            simTradingSign.setVisibility(View.VISIBLE);
            simTradingSign.setText(demoAccId.toUpperCase());
        }
    }

    public void closeDrawer() {
        // Acts only on the left-side drawer, and only when it is open.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void refreshMenu() {
        menuController.refreshMenu();
    }
}
