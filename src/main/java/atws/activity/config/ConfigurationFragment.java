/*
 * Main settings screen. It inflates the configuration preference XML, then removes or wires single
 * preferences depending on app instance flags, the client session and per-user storage, with most
 * per-setting work delegated to a ConfigPreferenceHelper built in onCreatePreferences.
 * createDialog serves a fixed set of dialog ids, either from the express-login dialogs prepared
 * here or from helper factory methods. The helper must exist before the init methods run, since
 * they call into it; refreshPreferences, onSaveInstanceState and onDestroy check it for null. A
 * change to the key given by AppPersistentSettings.a() and the arrival of a read-only key both
 * refresh the helper through v().
 */
package atws.activity.config;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import utils.Logger;

import atws.activity.base.ActivityMarker;
import atws.activity.base.BaseRootFragment;
import atws.activity.storage.WatchlistSyncActivity;
import atws.activity.trades.TradingSettingsActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.activity.config.ConfigKeys;
import atws.shared.activity.login.LoginDialogFactory;
import atws.shared.activity.watchlistsync.ConnectionInfoPreferences;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.app.AppSession;
import atws.shared.app.CertificateDialog;
import atws.shared.app.TwsSession;
import atws.shared.dialog.BaseDialog;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;
import atws.shared.settings.SettingsChangeListener;
import atws.shared.util.ViewUtils;

import sso.SsoAction;

import java.security.cert.X509Certificate;

import account2.Control;

public class ConfigurationFragment extends BasePreferenceFragment implements ActivityMarker, SettingsChangeListener {

  /**
   * These three dialogs are built once in initIbKeySettings and returned by createDialog for ids
   * 41, 42 and 43; they stay null when initIbKeySettings removes the key settings.
   */
  private BaseDialog readOnlyKeyDialog;
  private BaseDialog keyDialog;
  private BaseDialog disableConfirmDialog;
  private ConfigPreferenceHelper settingsHelper;

  /**
   * Per-user storage behind the cloud watchlist and consolidated-exchange checkboxes.
   */
  private ActivityTracker persistentStorage = UserPersistentStorage.getInstance();

  private static AppSession getAppSession() {
    return AppInstance.getInstance().V();
  }

  private static Control getClientContext() {
    return Control.getInstance();
  }

  /**
   * Completion callback given to read-only key dialogs. The helper refresh is posted to the UI
   * thread and happens only while the fragment is resumed; otherwise the arrival is only logged.
   */
  private final Runnable readOnlyKeyRunnable = new Runnable() {
    @Override
    public void run() {
      if (isResumed()) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            settingsHelper.v();
          }
        });
      } else {
        Logger.warning("Read only key arrival ignored since fragment already detached from activity");
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers the concrete class with BaseRootFragment once the base onCreate has run.
    BaseRootFragment.registerFragmentClass(getClass());
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Created first because the calls below, including those inside the init methods, use it.
    settingsHelper = new ConfigPreferenceHelper(this);
    settingsHelper.c();
    // Each of these lines passes the result of one AppPersistentSettings getter into a setter, all
    // before addPreferencesFromResource inflates the screen.
    AppPersistentSettings.INSTANCE.f(AppPersistentSettings.INSTANCE.q());
    AppPersistentSettings.INSTANCE.i(AppPersistentSettings.INSTANCE.t());
    AppPersistentSettings.INSTANCE.k(AppPersistentSettings.INSTANCE.x());
    AppPersistentSettings.INSTANCE.U(AppPersistentSettings.INSTANCE.aP());
    AppPersistentSettings.INSTANCE.y(AppPersistentSettings.INSTANCE.aa());
    AppPersistentSettings.INSTANCE.A(AppPersistentSettings.INSTANCE.ab());
    AppPersistentSettings.INSTANCE.ai(AppPersistentSettings.INSTANCE.bj());
    addPreferencesFromResource(R.xml.configuration);
    // Gets the same bundle in which onSaveInstanceState stores settingsHelper.b() under
    // ConfigKeys.a.
    settingsHelper.a(savedInstanceState);
    // When AppInstance q() holds, the EMAIL row is removed; otherwise its summary shows the stored
    // address and follows later edits.
    if (AppInstance.getInstance().q()) {
      removePreference("EMAIL");
    } else {
      final Preference emailPreference = findPreference("EMAIL");
      String email = AppPersistentSettings.INSTANCE.v();
      if (Logger.isNotEmpty((CharSequence) email)) {
        emailPreference.setSummary(email);
      }
      emailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          boolean result;
          // The summary acts as the last accepted address. A change is accepted only when the new
          // value differs from it, so entering the same text again returns false and nothing is
          // stored.
          if (result = !Logger.areEqual(newValue, emailPreference.getSummary())) {
            emailPreference.setSummary(newValue.toString());
          }
          return result;
        }
      });
    }
    // SAVE_USERNAME stays when either r() or q() holds.
    if (!AppInstance.getInstance().r() && !AppInstance.getInstance().q()) {
      removePreference("SAVE_USERNAME");
    }
    if (!AppInstance.getInstance().L()) {
      removePreference("PNL_INCLUDE_OPEN_POSITION");
    }
    settingsHelper.g();
    settingsHelper.w();
    initIbKeySettings();
    initWatchlistSettings();
    ConnectionInfoPreferences.a((EditTextPreference) findPreference("LAST_FARM"));
    ConnectionInfoPreferences.b((EditTextPreference) findPreference("SERVER_BUILD_AND_REV"));
    settingsHelper.d();
    initLanguage();
    initTheme();
    initMenuBack();
    settingsHelper.e();
    settingsHelper.f();
    settingsHelper.a(this);
    settingsHelper.b(this);
    settingsHelper.u();
    // ORDER_PRESETS is hidden, not removed, whatever the earlier steps set up.
    hideOrderPresets();
    initConsolidatedExchange();
  }

  /**
   * Refreshes the preferences maintained by the settings helper.
   */
  public void refreshPreferences() {
    // Does nothing until onCreatePreferences has built the helper.
    if (settingsHelper != null) {
      settingsHelper.b(this);
      settingsHelper.v();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs after the base onResume has registered the change listener and updated the summaries.
    refreshPreferences();
  }

  @Override
  public void resetAutoLogin() {
    ContractSubscriber.a(SsoAction.acctMgmtMain, true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (settingsHelper != null) {
      settingsHelper.h();
    }
  }

  public void scrollToTimezone() {
    // Only a non-negative position leads to a scroll, so a screen without TIMEZONE_SELECT stays
    // where it is.
    int idx = ViewUtils.findPreferencePosition(getPreferenceScreen(), "TIMEZONE_SELECT");
    if (idx >= 0) {
      getListView().scrollToPosition(idx);
    }
  }

  @Override
  public Dialog onCreateDialog(int id, Bundle args) {
    return createDialog(id);
  }

  /**
   * Maps a dialog id to a dialog. Ids 41 to 43 return the fields prepared in initIbKeySettings, 70
   * builds a certificate dialog, 109 comes from ViewUtils, the other listed ids come from helper
   * methods, and any other id gives null.
   */
  public Dialog createDialog(int id) {
    Dialog dialog;
    switch (id) {
    case 32:
      dialog = settingsHelper.a();
      break;
    case 41:
      dialog = readOnlyKeyDialog;
      break;
    case 42:
      dialog = keyDialog;
      break;
    case 43:
      dialog = disableConfirmDialog;
      break;
    case 130:
      dialog = settingsHelper.l();
      break;
    case 75:
      dialog = settingsHelper.j();
      break;
    case 80:
      dialog = settingsHelper.k();
      break;
    case 90:
      dialog = settingsHelper.m();
      break;
    case 92:
      dialog = settingsHelper.i();
      break;
    case 109:
      dialog = ViewUtils.a(this);
      break;
    case 111:
      dialog = settingsHelper.n();
      break;
    case 112:
      dialog = settingsHelper.o();
      break;
    case 114:
      dialog = settingsHelper.p();
      break;
    case 118:
      dialog = settingsHelper.q();
      break;
    case 129:
      dialog = settingsHelper.s();
      break;
    case 136:
      dialog = settingsHelper.r();
      break;
    case 132:
      dialog = settingsHelper.t();
      break;
    case 70:
      dialog = showCertificate();
      break;
    default:
      dialog = null;
    }
    return dialog;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (settingsHelper != null) {
      // Written only once the helper exists; onCreatePreferences passes this bundle back to the
      // helper.
      outState.putInt(ConfigKeys.a, settingsHelper.b());
    }
  }

  private void initLanguage() {
    // The LANGUAGE row is kept only when AppPersistentSettings Z() is true.
    if (!AppPersistentSettings.INSTANCE.Z()) {
      removePreference("LANGUAGE");
    } else {
      ListPreference languageSettings = (ListPreference) findPreference("LANGUAGE");
      settingsHelper.a(languageSettings, getActivity());
    }
  }

  private Dialog showCertificate() {
    // Needs the live session's certificate. It returns null, so no dialog is shown, when the
    // session is gone or has no certificate, and logs which of the two happened.
    TwsSession twsConnection = (TwsSession) Control.getInstance().getDispatchConnection().f();
    if (twsConnection == null) {
      Logger.error("can not show SSL_CERTIFICATE dlg - already disconnected");
      return null;
    }

    X509Certificate certificate = twsConnection.getCertificate();
    if (certificate == null) {
      Logger.error("can not show SSL_CERTIFICATE dlg - no certificate");
      return null;
    }

    CertificateDialog result = new CertificateDialog(getActivity(), null, certificate);
    result.setCancelable(true);
    return result;
  }

  private void initTheme() {
    // THEME is offered only while Control.allowRetry is set.
    if (Control.allowRetry) {
      ListPreference themeSettings = (ListPreference) findPreference("THEME");
      settingsHelper.a(themeSettings);
    } else {
      removePreference("THEME");
    }
  }

  /**
   * Sets up the cloud watchlist and trading settings, removing those that are
   * not available.
   */
  private void initWatchlistSettings() {
    // The cloud watchlist rows need a back-end session, tested as a non-null z().
    boolean hasBackEndSession = getClientContext().z() != null;

    if (!hasBackEndSession) {
      removePreference("WATCHLIST_IMPORT_AND_SYNC");
      removePreference("SAVE_WATCHLISTS_TO_CLOUD");
    } else {
      CheckBoxPreference saveWatchlistsToCloudSettings = (CheckBoxPreference) findPreference("SAVE_WATCHLISTS_TO_CLOUD");
      saveWatchlistsToCloudSettings.setChecked(persistentStorage.e());
      saveWatchlistsToCloudSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Turning cloud saving on stores true and passes false to c(). Turning it off stores
          // false, passes true to c(), and hands the storage to WatchlistConfig.a.
          boolean isEnabled = (Boolean) newValue;
          persistentStorage.a(isEnabled);
          persistentStorage.c(!isEnabled);
          if (!isEnabled) {
            WatchlistConfig.a(persistentStorage);
          }
          return true;
        }
      });

      Preference watchListImportAndSync = findPreference("WATCHLIST_IMPORT_AND_SYNC");
      watchListImportAndSync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          Intent intent = new Intent(getActivity(), WatchlistSyncActivity.class);
          startActivity(intent);
          // Returns false after launching the sync screen, so the click is not reported as
          // handled.
          return false;
        }
      });
    }
    boolean tradingSettingsAvailable = getClientContext().m().M();
    if (tradingSettingsAvailable) {
      Preference tradingSettings = findPreference("TRADING_SETTINGS");
      tradingSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          Intent intent = new Intent(getActivity(), TradingSettingsActivity.class);
          startActivity(intent);
          return false;
        }
      });
    } else {
      removePreference("TRADING_SETTINGS");
    }

    // CLOUD is removed only when both its watchlist rows and its trading row were removed, so the
    // group is never left empty.
    if (!tradingSettingsAvailable && !hasBackEndSession) {
      removePreference("CLOUD");
    }
  }

  private void initIbKeySettings() {
    // When au() holds, the key settings under ConfigKeys.b are removed and the three dialog fields
    // stay null.
    if (AppInstance.getInstance().au()) {
      removePreference(ConfigKeys.b);
    } else {
      readOnlyKeyDialog = LoginDialogFactory.createReadOnlyKeyDialog(getActivity(), readOnlyKeyRunnable);
      this.keyDialog = LoginDialogFactory.createKeyDialog(getActivity());
      disableConfirmDialog = createDisableConfirmDialog();

      // The preference returned by settingsHelper.v() receives the change listener.
      Preference readOnlyKeyMode = settingsHelper.v();
      readOnlyKeyMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
              BaseDialog dialog = null;
              // Checking the box opens the full key dialog when getSessionLimit() equals
              // AppSession.a, and the read-only key dialog otherwise. Because equals is called on
              // AppSession.a, a null limit also picks the read-only dialog. Unchecking asks for
              // confirmation.
              if (Boolean.TRUE.equals(newValue)) {
                Integer proc = getClientContext().getSessionLimit();
                if (AppSession.a.equals(proc)) {
                  dialog = LoginDialogFactory.createKeyDialog(getActivity());
                } else {
                  dialog = LoginDialogFactory.createReadOnlyKeyDialog(getActivity(), readOnlyKeyRunnable);
                }
              } else if (Boolean.FALSE.equals(newValue)) {
                dialog = createDisableConfirmDialog();
              }
              if (dialog != null) {
                dialog.showDialog();
              }
              // Always returns false, so the checkbox itself never changes here; its state is
              // refreshed later through settingsHelper.v() once a dialog action runs.
              return false;
            }
          }
      );

    }

  }


  private void initMenuBack() {
    ListPreference backKeySetting = (ListPreference) findPreference("SHOW_MENU_BACK");
    settingsHelper.b(backKeySetting, getActivity());
  }

  private void hideOrderPresets() {
    Preference preference = findPreference("ORDER_PRESETS");
    if (preference != null) {
      preference.setVisible(false);
    }
  }

  private void initConsolidatedExchange() {
    CheckBoxPreference consolidatedExchange = (CheckBoxPreference) findPreference("SHOW_CONSOLIDATED_EXCHANGE");
    // Skipped when the XML has no such row.
    if (consolidatedExchange != null) {
      // The row is wired only when m().G() is true and removed otherwise.
      boolean yes = getClientContext().m().G();
      if (yes) {
        consolidatedExchange.setChecked(persistentStorage.O());
        consolidatedExchange.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            persistentStorage.n((Boolean) newValue);
            return true;
          }
        });
      } else {
        removePreference("SHOW_CONSOLIDATED_EXCHANGE");
      }
    }
  }

  @Override
  protected void onPreferenceChanged(String key) {
    super.onPreferenceChanged(key);
    // Only a change to the key returned by AppPersistentSettings.a() refreshes the helper.
    if (Logger.stringsEqual(AppPersistentSettings.a(), key)) {
      settingsHelper.v();
    }
  }

  private BaseDialog createDisableConfirmDialog() {
    // Id 43 matches the createDialog case that returns disableConfirmDialog.
    BaseDialog dialog = new BaseDialog(getActivity(), 43);
    final Runnable disableRunnable = new Runnable() {
      @Override
      public void run() {
        AppSession session = getAppSession();
        session.disableExpressLogin();
        settingsHelper.v();
      }
    };

    // The same runnable serves as the default action and the Yes action, so both disable express
    // login and refresh the helper; No does nothing.
    dialog.setDefaultAction(disableRunnable);
    dialog.setMessage(R.string.EXPRESS_LOGIN_DISABLE_CONFIRMATION);
    dialog.setPositiveButton(StringResources.getString(R.string.YES), disableRunnable);
    dialog.setNegativeButton(StringResources.getString(R.string.NO), null);

    return dialog;
  }

  @Override
  public void onTimezoneChanged(String timeZone) {
    // Puts the restart notice on a new line below the zone name.
    findPreference("TIMEZONE_SELECT").setSummary(timeZone + "\n" + StringResources.getString(R.string.CHANGE_REQ_RESTART));
  }
}
