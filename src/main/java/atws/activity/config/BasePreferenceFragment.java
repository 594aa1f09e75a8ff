/*
 * Base for settings screens built on the support preference library. It adapts a
 * PreferenceFragmentCompat to the app's ActivityFragment contract, logs each lifecycle callback
 * through BaseFragment.logLifecycle, and adds helpers that remove, retitle and summarise
 * preferences. While resumed it listens to the screen's SharedPreferences: a change to
 * EXTENDED_LOG or DEBUG reapplies the log settings, and every change is then passed to the
 * onPreferenceChanged hook that subclasses override. The listener is registered in onResume and
 * dropped in onPause, so subclasses see changes only between those two calls.
 */
package atws.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import utils.AppContext;
import utils.Logger;
import utils.LoginIconMap;

import atws.activity.base.BaseFragment;
import atws.activity.base.ActivityFragment;
import atws.shared.activity.base.PageType;
import atws.shared.prefs.LogUploadPreference;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.util.ViewUtils;

import text.MessageLookup;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements ActivityFragment {

  /**
   * Set only between onResume and onPause, so the listener is unregistered from the same
   * preferences object it was registered on; null at other times.
   */
  private SharedPreferences sharedPreferences;
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
  /**
   * Root view returned by super.onCreateView; findViewByResId searches it, so lookups need
   * onCreateView to have run first.
   */
  private View fragmentView;

  @Override
  public Activity getHostActivity() {
    return super.getActivity();
  }

  @Override
  public void onHostReady() {}

  @Override
  public Fragment getFragment() {
    return this;
  }

  @Override
  public View findViewByResId(int viewId) {
    return fragmentView.findViewById(viewId);
  }

  @Override
  public boolean onDialogEvent(int what, Dialog dlg, Bundle info) {
    // Reports every dialog event as not handled.
    return false;
  }

  @Override
  public PageType<?> getPageType() {
    // Every screen built on this class reports the same page type, PageType.c.
    return PageType.c;
  }

  @Override
  protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
    // Wraps the stock adapter so that each row can be adjusted after the library's own binding has
    // run.
    return new PreferenceGroupAdapter(preferenceScreen) {
      @Override
      public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Preference preference = getItem(position);
        // Group rows such as categories keep the library's divider handling; only leaf preferences
        // get dividers allowed on both sides.
        if (!(preference instanceof PreferenceGroup)) {
          holder.setDividerAllowedAbove(true);
          holder.setDividerAllowedBelow(true);
        }

        // Runs only for leaf rows with a non-empty title while AppPersistentSettings.INSTANCE.E()
        // holds. The row view is handed to ViewUtils.a with the LoginIconMap.b entry found under
        // the title text.
        if (!(preference instanceof PreferenceGroup)
            && AppPersistentSettings.INSTANCE.E()
            && Logger.isNotEmpty(preference.getTitle())) {
          ViewUtils.a(holder.itemView, (CharSequence) LoginIconMap.b.get(preference.getTitle().toString()));
        }
      }
    };
  }

  @Override
  public void onResume() {
    BaseFragment.logLifecycle(this, "onResume()");
    super.onResume();
    // Fetched again on each resume because onPause clears the field.
    sharedPreferences = getPreferenceManager().getSharedPreferences();
    preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Logging keys are handled here for every subclass, before the subclass hook runs, so log
        // settings are already applied when onPreferenceChanged sees the key.
        if ("EXTENDED_LOG".equals(key) || "DEBUG".equals(key)) {
          AppContext.instance().applyLogSettings();
        }

        onPreferenceChanged(key);
      }
    };
    sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    // Repeated on each resume so read-only values changed elsewhere show when the screen returns.
    updateEditTextSummaries(getPreferenceScreen());
    // findPreference gives null when the screen has no UPLOAD_LOG key; the result goes to
    // LogUploadPreference.setup either way.
    LogUploadPreference.setup(findPreference("UPLOAD_LOG"), getActivity(), false);
  }

  /**
   * Hook called with the key of each shared-preference change while the fragment is resumed; it
   * does nothing by default.
   */
  protected void onPreferenceChanged(String key) {

  }

  @Override
  public void onPause() {
    BaseFragment.logLifecycle(this, "onPause()");
    super.onPause();
    // The null checks cover a pause that had no matching resume to set these fields.
    if (sharedPreferences != null && preferenceChangeListener != null) {
      sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
    // Clearing both means a second onPause skips the unregister step and no reference to the
    // listener is kept.
    preferenceChangeListener = null;
    sharedPreferences = null;
  }

  /**
   * Removes the preference with the given key, searching nested groups too.
   */
  public boolean removePreference(String preferenceId) {
    // A key that fails Logger.isNotEmpty returns false without a search; otherwise the search
    // starts at the root screen.
    return Logger.isNotEmpty((CharSequence) preferenceId) && removePreferenceFromGroup(preferenceId, getPreferenceScreen());
  }

  /**
   * Depth-first search: each child is compared by key, and a group child that does not match is
   * searched recursively. For example, with key X inside category C under the root, the root loop
   * reaches C, the recursion removes X from C, and true passes back up.
   */
  private static boolean removePreferenceFromGroup(String id, PreferenceGroup group) {
    boolean found = false;
    for (int idx = 0; idx < group.getPreferenceCount(); idx++) {
      Preference preference = group.getPreference(idx);
      if (Logger.notNull(preference.getKey()).equals(id)) {
        found = group.removePreference(preference);
        // Stops at the first match, so a duplicate key later in the list or deeper in the tree is
        // left in place.
        break;
      } else if (preference instanceof PreferenceGroup &&
          removePreferenceFromGroup(id, (PreferenceGroup) preference)) {
        found = true;
        break;
      }
    }
    return found;
  }

  public void setPreferenceTitle(String key, String value) {
    // A key that is not found is ignored.
    Preference preference = getPreferenceManager().findPreference(key);
    if (preference != null) {
      preference.setTitle(value);
    }
  }

  /**
   * Replaces placeholders with provided parameters in preference title text.
   */
  public void formatPreferenceTitle(Preference preference, String... replacements) {
    // Formats the title as it currently stands, so the preference must already have a title, since
    // toString() is called on it.
    preference.setTitle(MessageLookup.replacePlaceholders(preference.getTitle().toString(), replacements));
  }

  /**
   * Replaces placeholders with provided parameters in preference title text.
   */
  public void formatPreferenceTitleByKey(CharSequence key, String... replacements) {
    // Does nothing when the key is not found.
    Preference preference = findPreference(key);
    if (preference != null) {
      formatPreferenceTitle(preference, replacements);
    }
  }

  /**
   * Shows the current value of disabled EditTextPreferences as their summary
   * and makes them non-selectable without greying them out.
   */
  protected static void updateEditTextSummaries(PreferenceGroup preferenceGroup) {
    // Recurses into nested groups, so disabled text fields at any depth under the given group are
    // updated.
    for (int idx = 0; idx < preferenceGroup.getPreferenceCount(); idx++) {
      Preference preference = preferenceGroup.getPreference(idx);
      if (preference instanceof EditTextPreference && !preference.isEnabled()) {
        preference.setSummary(((EditTextPreference) preference).getText());
        // setShouldDisableView(false) keeps the row drawn as enabled, while setSelectable(false)
        // blocks clicks, so the value stays readable but cannot be edited.
        preference.setShouldDisableView(false);
        preference.setSelectable(false);
      }

      // Tested separately from the EditTextPreference case so that every group is descended.
      if (preference instanceof PreferenceGroup) {
        updateEditTextSummaries((PreferenceGroup) preference);
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    BaseFragment.logLifecycle(this, "onAttach()");
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    BaseFragment.logLifecycle(this, "onCreate()");
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    BaseFragment.logLifecycle(this, "onCreateView()");
    // Kept so that findViewByResId has a view to search.
    fragmentView = super.onCreateView(inflater, container, savedInstanceState);
    return fragmentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    BaseFragment.logLifecycle(this, "onViewCreated()");
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    BaseFragment.logLifecycle(this, "onActivityCreated()");
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    BaseFragment.logLifecycle(this, "onViewStateRestored()");
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onStart() {
    BaseFragment.logLifecycle(this, "onStart()");
    super.onStart();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    BaseFragment.logLifecycle(this, "onSaveInstanceState()");
    super.onSaveInstanceState(bundle);
  }

  @Override
  public void onStop() {
    BaseFragment.logLifecycle(this, "onStop()");
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    BaseFragment.logLifecycle(this, "onDestroyView()");
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    BaseFragment.logLifecycle(this, "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    BaseFragment.logLifecycle(this, "onDetach()");
    super.onDetach();
  }
}
