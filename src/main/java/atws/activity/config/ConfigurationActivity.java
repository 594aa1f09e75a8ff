package atws.activity.config;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import atws.activity.base.ActivityFragment;
import atws.activity.base.ActivityMarker;
import atws.activity.base.SingleFragmentActivity;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.login.LoginHelper;
import atws.shared.util.ViewUtils;

/**
 * Activity is responsible for showing ConfigurationFragment.
 * Possesses scrollToTimezoneSetting() method which initiates scroll to the Timezone Select setting.
 * <p/>
 * Intent extras:
 * <code>
 * SHOULD_SCROLL_TO_TIMEZONE
 * </code>
 */
public class ConfigurationActivity extends SingleFragmentActivity implements ActivityMarker, ActivityListener {

  /**
   * Property should be set according to the <code>SHOULD_SCROLL_TO_TIMEZONE</code> extra of
   * starting intent.
   */
  private boolean shouldScrollToTimezone;

  /**
   * @see #getFragment()
   */
  private ConfigurationFragment getConfigurationFragment() {
    // The cast assumes createFragment supplied the fragment.
    return (ConfigurationFragment) getFragment();
  }

  @Override
  protected boolean usesToolbar() {
    return true;
  }

  @Override
  protected void applyTheme(Bundle savedInstanceState) {
    LoginHelper.a((Context) this);
    // Theme index 1 selects the dark configuration theme; any other value selects the light one.
    setTheme(ViewUtils.getThemeIndex() == 1
        ? R.style.NewTwsConfigThemeDark
        : R.style.NewTwsConfigTheme);
  }

  @Override
  protected void readIntentExtras(Bundle savedInstanceState) {
    super.readIntentExtras(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    // Only the presence of the extra counts, not its value, so even a false value triggers the
    // scroll.
    if (extras != null && extras.containsKey("SHOULD_SCROLL_TO_TIMEZONE")) {
      shouldScrollToTimezone = true;
    }
  }


  @Override
  protected ActivityFragment createFragment() {
    return new ConfigurationFragment();
  }

  @Override
  protected void onFragmentAttached() {
    super.onFragmentAttached();
    if (shouldScrollToTimezone) {
      // The flag is cleared first so the scroll happens at most once per activity instance.
      shouldScrollToTimezone = false;
      scrollToTimezoneSetting();
    }
  }

  /**
   * Scrolls the fragment to the Timezone Select setting
   */
  protected void scrollToTimezoneSetting() {
    getConfigurationFragment().scrollToTimezone();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog ids are resolved by the fragment. Unknown ids yield null.
    return getConfigurationFragment().createDialog(id);
  }

  /**
   * Refreshes the preferences of the fragment.
   */
  public void refreshFragment() {
    ConfigurationFragment fragment = getConfigurationFragment();
    if (fragment != null) {
      fragment.refreshPreferences();
    }
  }
}
