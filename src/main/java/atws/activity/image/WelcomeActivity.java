/*
 * Hosts the welcome screen in a login theme, with its fragments driven by a WelcomeController. The
 * launching intent carries a destroyOnBack flag, read on creation, that makes the back key also
 * exit the app. primaryAction starts the sign-up flow through a contract subscription,
 * secondaryAction opens the about pages, and the orientation methods lock or unlock the screen.
 * The page menu offers a single item, which uploads diagnostic logs.
 */
package atws.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.login.LoginHelper;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.prefs.LogUploadPreference;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import sso.SsoAction;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends IbKeyBaseActivity implements PageConfigProvider {
    private static final String DESTROY_ON_BACK_KEY = "atws.activity.image.DestroyOnBack";
    private boolean destroyOnBack;

    public static void start(Context context, boolean destroyOnBack) {
        // Same as launch.
        launch(context, destroyOnBack);
    }

    public static void launch(Context context, boolean destroyOnBack) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(DESTROY_ON_BACK_KEY, destroyOnBack);
        context.startActivity(intent);
    }

    @Override
    protected void applyTheme() {
        // Theme type 1 selects LoginTheme and any other value LoginThemeLight. The status bar
        // color is then read from the chosen theme's colorPrimaryDark, so setTheme must come
        // first.
        setTheme(ViewUtils.getThemeType() == 1 ? R.style.LoginTheme : R.style.LoginThemeLight);
        setStatusBarColor(ViewUtils.getAttrColor(this, R.attr.colorPrimaryDark));
    }

    @Override
    protected void onInitPlaceholder() {
    }

    @Override
    protected IbKeyFragmentController createFragmentController(Bundle savedState, IbKeyBaseActivity activity, int containerViewId) {
        return new WelcomeController(savedState, activity, containerViewId);
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults to false when the extra is missing, so an activity started without it handles
        // back normally.
        destroyOnBack = intent.getBooleanExtra(DESTROY_ON_BACK_KEY, false);
        requestTitleWindow();
        // Window and background setup are done before the base creation runs.
        setBackgroundImage(R.drawable.login_welcome_screen);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling; with destroyOnBack the whole app exits as well.
        if (destroyOnBack) {
            getAppController().exit(true);
        }
    }

    @Override
    protected void releaseController() {
        super.releaseController();
        if (loginController != null) {
            loginController.cancel();
            loginController = null;
        }
    }

    @Override
    protected void onSetupRequested() {

    }

    private LoginHelper.LoginHandle loginController;

    /**
     * Sign-up: the application pages of the account's web services.
     */
    public void primaryAction() {
        ContractSubscriber.subscribe(SsoAction.appComplete, true);
    }

    /**
     * What the app offers: the about pages.
     */
    public void secondaryAction() {
        // Opens the pager shown by AboutActivity on top of this screen.
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void lockOrientation() {
        ViewUtils.lockScreenOrientation();
    }

    public void unlockOrientation() {
        ViewUtils.unlockScreenOrientation();
    }

    // PageConfigProvider implementation
    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> list = new ArrayList<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUploadPreference.uploadLogs(WelcomeActivity.this, false, true);
            }
        };
        // The only menu item; its runnable uploads logs for this activity.
        list.add(new PageConfigContext<>(StringResources.getString(R.string.REPORT_PROBLEM), PageConfigContext.ItemType.ACTION, runnable, null, "UploadDiagnostics"));
        return list;
    }
}
