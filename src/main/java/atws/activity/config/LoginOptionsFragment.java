/*
 * Login options screen. It seeds several AppPersistentSettings values before inflating
 * login_options, then retitles, shows or hides rows according to platform and client capabilities,
 * and wires the telemetry checkbox and the key recovery row to their actions. It creates no
 * dialogs, and when stopped it calls TwsPlatform.o() and LoginIconMap.a().
 */
package atws.activity.config;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import utils.Logger;
import utils.LoginIconMap;

import atws.activity.base.HotKeyManager;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.app.R;
import atws.app.TwsPlatform;
import atws.shared.app.AppUtils;
import atws.shared.app.BaseClient;
import atws.shared.raltara.TwsPushService;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import account2.Control;

public class LoginOptionsFragment extends BasePreferenceFragment {

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    AppPersistentSettings.INSTANCE.l(AppPersistentSettings.INSTANCE.D());
    AppPersistentSettings.INSTANCE.E(AppPersistentSettings.INSTANCE.ah());
    AppPersistentSettings.INSTANCE.m(AppPersistentSettings.INSTANCE.E());
    AppPersistentSettings.INSTANCE.q(AppPersistentSettings.INSTANCE.I());
    AppPersistentSettings.INSTANCE.al(AppPersistentSettings.INSTANCE.ag());
    addPreferencesFromResource(R.xml.login_options);
    setPreferenceTitle("BUILD_ID", StringResources.getFormattedString(R.string.IB_VERSION, "${companyName}"));
    // A failure here sets the static ViewUtils.hotKeysFailed flag, so later screens skip the hot
    // key setup instead of failing again.
    if (!ViewUtils.hotKeysFailed) {
      try {
        HotKeyManager.a(findPreference("INVOKE_DEBUG_KEY"), getActivity());
      } catch (Exception e) {
        ViewUtils.hotKeysFailed = true;
        Logger.logException("PrivateHotKeyManager access error: " + e, e);
      }
    }

    Preference raltaRaFarmSetting = findPreference("IB_PUSH_SERVICE_FARM");
    // These rows are hidden rather than removed, based on runtime capability flags.
    raltaRaFarmSetting.setVisible(TwsPushService.a);

    Preference useNearestServerSetting = findPreference("USE_NEAREST_SERVER");
    useNearestServerSetting.setVisible(BaseClient.isTokenAuthSupported());

    Preference useSecureConnectSetting = findPreference("USE_NS_SECURE_CONNECT");
    useSecureConnectSetting.setVisible(BaseClient.isTokenAuthAvailable());

    Preference telemetry = findPreference("ENABLE_TELEMETRY");
    if (telemetry instanceof CheckBoxPreference) {
      CheckBoxPreference checkboxPref = (CheckBoxPreference) telemetry;
      // The checkbox shows the pending-requests state. Only Boolean values are written back, and
      // returning true lets the library store the change.
      checkboxPref.setChecked(Control.getInstance().getPendingRequests().a());
      telemetry.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          if (newValue instanceof Boolean) {
            Control.getInstance().getPendingRequests().a((Boolean) newValue);
          }
          return true;
        }
      });
    }

    // When AppUtils.i() is false, the key section and its two rows are all removed.
    if (AppUtils.i()) {
      formatPreferenceTitleByKey("IB_KEY_QA_MODE", new String[]{"${keyApp}"});
      Preference ibKeyRecovery = findPreference("IB_KEY_RECOVERY");
      formatPreferenceTitle(ibKeyRecovery, "${keyApp}");
      ibKeyRecovery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          // Finishes this screen before starting the recovery flow, and returns true to mark the
          // click as handled.
          getActivity().finish();
          IbKeyRecoveryActivity.b(preference.getContext(), false);
          return true;
        }
      });
    } else {
      removePreference("IB_KEY_SECTION");
      removePreference("IB_KEY_QA_MODE");
      removePreference("IB_KEY_RECOVERY");
    }
  }

  @Override
  public Dialog onCreateDialog(int id, Bundle args) {
    return null;
  }

  @Override
  public void onStop() {
    super.onStop();
    TwsPlatform.o();
    LoginIconMap.a();
  }
}
