package utils;

import android.content.Context;

import atws.shared.app.AppUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's texts by what they read (b: text -> the name of its string resource), so that a screen can show which
 * resource a label comes from. Loaded at the start (loadIcons) and again after the language changed (a).
 */
public final class LoginIconMap {

    public static final Map<String, String> b = new ConcurrentHashMap<String, String>();

    private LoginIconMap() {
    }

    public static void loadIcons() {
        Context context = AppUtils.getContext();
        if (context == null) {
            return;
        }
        for (Field field : atws.shared.R.string.class.getFields()) {
            try {
                String text = context.getString(field.getInt(null));
                if (text != null && !text.isEmpty()) {
                    b.put(text, field.getName());
                }
            } catch (Exception e) {
                Logger.warn("LoginIconMap: no text for " + field.getName());
            }
        }
    }

    /**
     * The texts are read anew (another language).
     */
    public static void a() {
        b.clear();
        loadIcons();
    }
}
