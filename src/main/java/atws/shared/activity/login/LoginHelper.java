package atws.shared.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import atws.app.R;
import atws.shared.persistent.AppPersistentSettings;
import utils.Logger;

/**
 * The app's language: the one chosen on the login screen (the setting DEFAULT_LANGUAGE, else the
 * device's), applied to the app at its start and to each screen as it is made.
 */
public class LoginHelper {

    /**
     * The languages the app has texts for.
     */
    private static final String[] LANGUAGES = {"en"};

    public static void init(Context context) {
        updateLanguage(context);
    }

    public static void initLogin(Context context) {
        updateLanguage(context);
    }

    public static void a(Context context) {
        updateLanguage(context);
    }

    public static void updateLanguage(Context context) {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        String language = settings != null ? settings.getDefaultLanguage() : null;
        if (Logger.isEmpty(language) || context == null) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Offers the languages; the chosen one is kept and the screen is made again in it.
     */
    public static LanguageDialog showLanguageDialog(final Activity activity) {
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            Locale locale = new Locale(LANGUAGES[i]);
            names[i] = locale.getDisplayName(locale);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.LANGUAGE)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AppPersistentSettings.instance.setDefaultLanguage(LANGUAGES[which]);
                        updateLanguage(activity.getApplicationContext());
                        activity.recreate();
                    }
                })
                .create();
        dialog.show();
        return new LanguageDialog(dialog);
    }

    /**
     * The language choice shown on a screen.
     */
    public static class LanguageDialog {
        private final AlertDialog m_dialog;

        LanguageDialog(AlertDialog dialog) {
            m_dialog = dialog;
        }

        public void release() {
            if (m_dialog.isShowing()) {
                m_dialog.dismiss();
            }
        }
    }

    /**
     * A login in progress that a screen may cancel.
     */
    public interface LoginHandle {
        void cancel();
    }
}
