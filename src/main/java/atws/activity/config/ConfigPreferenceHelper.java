package atws.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;

import atws.app.AppInstance;
import atws.shared.activity.config.ConfigKeys;

/**
 * The steps of the Configuration screen that it hands to a helper. The code names these steps only by letters and
 * tells what few of them do: b is the number the screen keeps in its saved state (under ConfigKeys.a) and a(saved)
 * reads it back; v is the express login (read-only key) row, refreshed with whether the session's kept token still
 * lets the login go without the password. The other steps show nothing in their callers: they do nothing, their
 * dialogs are none (the activity builds its own for those ids), and the list rows keep their values by themselves.
 */
public class ConfigPreferenceHelper {

    private final BasePreferenceFragment m_fragment;
    private int m_state;

    public ConfigPreferenceHelper(BasePreferenceFragment fragment) {
        m_fragment = fragment;
    }

    public int b() {
        return m_state;
    }

    public void a(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            m_state = savedInstanceState.getInt(ConfigKeys.a, m_state);
        }
    }

    public CheckBoxPreference v() {
        CheckBoxPreference row = (CheckBoxPreference) m_fragment.findPreference(ConfigKeys.b);
        if (row != null) {
            row.setChecked(AppInstance.getInstance().V().hasTokens());
        }
        return row;
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    public void u() {
    }

    public void w() {
    }

    public void a(BasePreferenceFragment fragment) {
    }

    public void b(BasePreferenceFragment fragment) {
    }

    public void a(ListPreference languages, Activity activity) {
    }

    public void a(ListPreference themes) {
    }

    public void b(ListPreference backKeys, Activity activity) {
    }

    public Dialog a() {
        return null;
    }

    public Dialog i() {
        return null;
    }

    public Dialog j() {
        return null;
    }

    public Dialog k() {
        return null;
    }

    public Dialog l() {
        return null;
    }

    public Dialog m() {
        return null;
    }

    public Dialog n() {
        return null;
    }

    public Dialog o() {
        return null;
    }

    public Dialog p() {
        return null;
    }

    public Dialog q() {
        return null;
    }

    public Dialog r() {
        return null;
    }

    public Dialog s() {
        return null;
    }

    public Dialog t() {
        return null;
    }
}
