package atws.activity.ibkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.activity.ibkey.challenge.IbKeyHelpActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * Base of the IB Key screens: a header and one container whose fragments the screen's controller
 * shows, steps back through and saves. The menu offers IB Key help, unless the screen is the help
 * or a fragment locks the menu; asked without a menu (the screen's own menu button), it opens the page menu.
 */
public abstract class IbKeyBaseActivity extends BaseActivity<PageType<?>> {

    private IbKeyFragmentController m_controller;
    private boolean m_menuLocked;

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        applyTheme();
        setContentView(R.layout.ibkey_activity);
        if (allowsBackNavigation() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        onInitPlaceholder();
        onInit(savedInstanceState);
    }

    /**
     * Sets the screen's theme before its content is made.
     */
    protected void applyTheme() {
    }

    /**
     * Fills the container before the controller shows its first step.
     */
    protected void onInitPlaceholder() {
    }

    protected void onSetupRequested() {
    }

    /**
     * Ends the controller's work when the screen finishes.
     */
    protected void releaseController() {
        if (m_controller != null) {
            m_controller.onDestroy();
        }
    }

    /**
     * Makes the controller of the screen; subclasses set up what it needs first.
     */
    protected void onInit(Bundle savedInstanceState) {
        m_controller = createController(savedInstanceState, this, R.id.ibkey_container);
    }

    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return initController(savedInstanceState, activity, containerId);
    }

    protected IbKeyFragmentController initController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return createFragmentController(savedInstanceState, activity, containerId);
    }

    protected IbKeyFragmentController createFragmentController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return null;
    }

    public IbKeyFragmentController getController() {
        return m_controller;
    }

    /**
     * The header above the screen's fragments.
     */
    public TextView getTitleView() {
        return (TextView) findViewById(R.id.ibkey_title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The screen is the IB Key help itself.
     */
    protected boolean isHelpMode() {
        return false;
    }

    /**
     * The action bar offers Up, which steps back as the back key does.
     */
    protected boolean allowsBackNavigation() {
        return false;
    }

    /**
     * True when the screen takes the back key from its fragments.
     */
    public boolean handlesBackPress() {
        return false;
    }

    public void setMenuLocked(boolean locked) {
        if (m_menuLocked != locked) {
            m_menuLocked = locked;
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            return super.onCreateOptionsMenu(null);
        }
        if (!isHelpMode() && !m_menuLocked) {
            menu.add(Menu.NONE, R.id.ibkey_help, Menu.NONE, R.string.HELP);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ibkey_help) {
            startActivity(new Intent(this, IbKeyHelpActivity.class));
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_controller != null) {
            m_controller.onStart();
        }
    }

    @Override
    protected void onResumeGuarded() {
        super.onResumeGuarded();
        if (m_controller != null) {
            m_controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (m_controller != null) {
            m_controller.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (m_controller != null) {
            m_controller.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        if (m_controller != null) {
            m_controller.onSaveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (m_controller == null || !m_controller.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            releaseController();
        }
        super.onDestroy();
    }
}
