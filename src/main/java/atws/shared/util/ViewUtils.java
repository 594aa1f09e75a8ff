package atws.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import atws.shared.R;
import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.app.UiThread;
import atws.shared.resources.StringResources;
import atws.shared.services.DialogFactory;
import atws.shared.ui.component.Refreshable;

/**
 * Small helpers for views and dialogs.
 */
public class ViewUtils {

    /**
     * Set once the hot key manager has failed; hot keys are then no longer tried.
     */
    public static boolean hotKeysFailed;

    /**
     * The default language setting of a client of type "d" (BaseClient.getClientType).
     */
    public static final String CLIENT_TYPE_MARKER = "d";

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboard(view.getContext(), view.getWindowToken());
        }
    }

    public static void hideSoftKeyboard(View view) {
        hideKeyboard(view);
    }

    /**
     * The activity's screen starts without the keyboard.
     */
    public static void setupActivity(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity.getCurrentFocus());
        }
    }

    /**
     * The app's theme type: 0 is the light theme, the only one this build has.
     */
    public static int getThemeType() {
        return 0;
    }

    public static int getTheme() {
        return getThemeType();
    }

    /**
     * The text shown as a link (underlined).
     */
    public static CharSequence toLinkText(String text) {
        android.text.SpannableString link = new android.text.SpannableString(text);
        link.setSpan(new android.text.style.UnderlineSpan(), 0, text.length(), 0);
        return link;
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Scales a bitmap made for a medium density screen to the screen's density.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (bitmap == null || density == 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * density), Math.round(bitmap.getHeight() * density), true);
    }

    /**
     * The version code of the installed app, 0 when unknown.
     */
    public static int getAppVersionCode() {
        try {
            Context context = AppUtils.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The title of a notification that brings none: the app's name.
     */
    public static String getDefaultTitle() {
        return StringResources.getString(R.string.app_name);
    }

    /**
     * A contract screen's title: the symbol's description and its security type ("" without a description).
     */
    public static String getTitle(String description, String secType) {
        if (description == null || description.trim().isEmpty()) {
            return "";
        }
        return (secType == null || secType.isEmpty()) ? description : description + " " + secType;
    }

    /**
     * The title of a selected symbol: its description and security type.
     */
    public static String getSymbolTitle(contract.SymbolInfo symbol) {
        return getTitle(symbol.getDescription(), symbol.getSecType());
    }

    /**
     * The list shows the table model's rows.
     */
    public static void setAdapter(atws.shared.ui.table.TableModel<?> adapter, android.widget.ListView list) {
        list.setAdapter(adapter);
    }

    /**
     * The app's platform is set up (AppState ready), so its screens may show.
     */
    public static boolean isAppStarted() {
        AppState appState = AppState.getInstance();
        return appState != null && appState.isPlatformReady();
    }

    private static volatile boolean s_offline;
    private static volatile float s_density = 1f;

    /**
     * The screen's pixel density (set when the platform starts).
     */
    public static void setDensity(float density) {
        s_density = density;
    }

    public static float getDensity() {
        return s_density;
    }

    /**
     * Lets the memory the screens no longer hold be taken back (after running out of it).
     */
    public static void releaseMemory() {
        System.gc();
    }

    /**
     * The colour of a colour resource in the view's theme.
     */
    public static int resolveColor(View view, int colorRes) {
        return view.getContext().getColor(colorRes);
    }

    /**
     * The alternative (new) look of the widgets: with the dark theme.
     */
    public static boolean useAlternativeStyle() {
        return getThemeType() == 1;
    }

    /**
     * True when the device has a hardware keyboard (no soft keyboard comes up for a field).
     */
    public static boolean hasHardwareKeyboard(android.content.Context context) {
        return context.getResources().getConfiguration().keyboard != android.content.res.Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * How far a finger travels for a swipe: a fifth of the screen's width.
     */
    public static int getSwipeBaseDistance() {
        return getScreenWidth() / 5;
    }

    /**
     * How far a table scrolls before an edge counts as reached: a tenth of the screen's width.
     */
    public static int getEdgeScrollDistance() {
        return getScreenWidth() / 10;
    }

    /**
     * The view of the id under the root, as the type the caller holds it in.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    /**
     * The view or its first descendant of the class; null when none.
     */
    public static View findView(View view, Class<?> type) {
        if (view == null || type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shrinks the text size of the view (down to the least) until the text fits the width in the lines.
     */
    public static void fitText(android.widget.TextView view, CharSequence text, int width, int minTextSize, int maxLines) {
        if (text == null || width <= 0) {
            return;
        }
        android.text.TextPaint paint = view.getPaint();
        int lines = Math.max(1, maxLines);
        while (paint.getTextSize() > minTextSize && paint.measureText(text, 0, text.length()) > (float) width * lines) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
    }

    /**
     * Shrinks the text size of the view until the one-line text fits the width, down to 8dp.
     */
    public static void fitTextToWidth(android.widget.TextView view, String text, int width) {
        fitText(view, text, width, Math.round(8 * Resources.getSystem().getDisplayMetrics().density), 1);
    }

    /**
     * The text a table cell shows under its ellipsize mode: 0 all of it, n at most its first n lines, an
     * ellipsis ending the last one kept when lines were cut.
     */
    public static CharSequence applyEllipsizeMode(CharSequence text, int ellipsizeMode) {
        if (text == null || ellipsizeMode <= 0) {
            return text;
        }
        String value = text.toString();
        int end = -1;
        for (int i = 0; i < ellipsizeMode; i++) {
            end = value.indexOf('\n', end + 1);
            if (end < 0) {
                return text;
            }
        }
        return value.substring(0, end) + "\u2026";
    }

    /**
     * The metrics of the device's display.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The text view takes prices as the rules write them: decimals, or a whole part and a fraction
     * ("5 16/32", "5'16").
     */
    public static void applyRules(android.widget.TextView view, account2.OrderRuleSet rules) {
        if (rules != null && rules.isFractional()) {
            view.setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789-/' "));
        } else {
            view.setKeyListener(android.text.method.DigitsKeyListener.getInstance(true, rules == null || !rules.isWholeNumber()));
        }
    }

    public static DisplayMetrics getScreenInfo() {
        return getDisplayMetrics();
    }

    /**
     * The screens use a theme of their own making: not in this build, which has the AppCompat themes.
     */
    public static boolean isCustomTheme() {
        return false;
    }

    /**
     * The colour of a theme attribute in the view's theme.
     */
    public static int getViewThemeColor(android.widget.TextView view, int attr) {
        return getThemeColor(view.getContext(), attr);
    }

    /**
     * Places a drop-down dialog's window under the anchor, as wide as given, kept inside the main
     * view less the right margin.
     */
    public static void setupDialogWindow(android.view.Window window, View anchor, int width, android.view.ViewGroup main,
                                         int rightMargin) {
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        params.width = width;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            params.x = location[0];
            params.y = location[1] + anchor.getHeight();
        }
        if (main != null && main.getWidth() > 0) {
            params.x = Math.max(0, Math.min(params.x, main.getWidth() - rightMargin));
        }
        window.setAttributes(params);
    }

    /**
     * The user is done with the text of an edit field.
     */
    public interface TextCommitListener {
        void onTextCommitted(android.widget.EditText view);
    }

    /**
     * The edit text's "done" key commits its text to the listener; a tap on the touch target puts the
     * focus in the edit text.
     */
    public static void bindEditText(final android.widget.EditText editText, final TextCommitListener listener, int id,
                                    View touchTarget) {
        editText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView view, int actionId, android.view.KeyEvent event) {
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                        || event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) {
                    listener.onTextCommitted(editText);
                }
                return false;
            }
        });
        if (touchTarget != null) {
            touchTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.requestFocus();
                }
            });
        }
    }

    /**
     * Shrinks the hint's text size (down to the least) until the hint fits the width.
     */
    public static void fitHintText(android.widget.TextView view, CharSequence hint, int width, float minTextSize) {
        fitText(view, hint, width, (int) minTextSize, 1);
    }

    /**
     * Pixels in one density-independent pixel.
     */
    public static float dp() {
        return s_density;
    }

    /**
     * The app runs without its server (set at the start).
     */
    public static void setOffline(boolean offline) {
        s_offline = offline;
    }

    public static boolean isOffline() {
        return s_offline;
    }

    /**
     * The id of a view by its name.
     */
    public static int resolveId(String idName, Context context) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Makes a dialog as wide as its content's width (pixels), within the screen.
     */
    public static void setDialogWidth(Dialog dialog, int width) {
        int padding = (int) (48 * dialog.getContext().getResources().getDisplayMetrics().density);
        int max = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(Math.min(width + padding, max), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A dialog showing the text of a string resource, with an OK button that runs onOk (when given).
     */
    private static final java.util.Set<Dialog> s_dialogs = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Dialog, Boolean>());

    private static Dialog track(Dialog dialog) {
        synchronized (s_dialogs) {
            s_dialogs.add(dialog);
        }
        return dialog;
    }

    /**
     * Closes the message dialogs made here that still show.
     */
    public static void clearDialogs() {
        java.util.List<Dialog> dialogs;
        synchronized (s_dialogs) {
            dialogs = new java.util.ArrayList<Dialog>(s_dialogs);
            s_dialogs.clear();
        }
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The screens start anew (the login screen of a new session): the message dialogs of the last are closed.
     */
    public static void resetState(Context context) {
        clearDialogs();
    }

    /**
     * The message dialog of the text resource, with an OK button that runs onOk (when given).
     */
    public static Dialog createDialog(Activity activity, int messageId, Runnable onOk) {
        return buildMessageDialog(activity, messageId, onOk);
    }

    /**
     * The time zone chosen in the settings as the settings row tells it: rolling with the contract, automatic (the
     * device's zone) or the zone's id; withOffset adds the device zone's offset from GMT to the automatic one.
     */
    public static String describeTimezone(Context context, boolean withOffset) {
        String zone = atws.shared.persistent.AppPersistentSettings.instance.getTimezone();
        if ("ROLLING_TIME_ZONE".equals(zone)) {
            return context.getString(R.string.ROLLING_TIME_ZONE);
        }
        if (zone == null || zone.isEmpty() || "AUTO_TIME_ZONE".equals(zone)) {
            String auto = context.getString(R.string.AUTO_TIME_ZONE);
            return withOffset ? auto + " (" + java.util.TimeZone.getDefault().getDisplayName(false, java.util.TimeZone.SHORT) + ")" : auto;
        }
        return zone;
    }

    /**
     * The row of the preference with the key in the screen's list (groups and their rows in order, the hidden ones
     * left out); -1 when the screen shows none.
     */
    public static int findPreferencePosition(android.support.v7.preference.PreferenceGroup group, String key) {
        int[] position = {0};
        return findPreferencePosition(group, key, position) ? position[0] : -1;
    }

    private static boolean findPreferencePosition(android.support.v7.preference.PreferenceGroup group, String key, int[] position) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            android.support.v7.preference.Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            if (key.equals(preference.getKey())) {
                return true;
            }
            position[0]++;
            if (preference instanceof android.support.v7.preference.PreferenceGroup
                    && findPreferencePosition((android.support.v7.preference.PreferenceGroup) preference, key, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Configuration screen's dialog 109, named only by its letter: none of its own (the activity builds it).
     */
    public static Dialog a(android.support.v4.app.Fragment fragment) {
        return null;
    }

    /**
     * Marks the row with the name of its text's resource (shown when the row is long pressed); nothing for no name.
     */
    public static void a(View row, CharSequence resourceName) {
        if (resourceName != null && Build.VERSION.SDK_INT >= 26) {
            row.setTooltipText(resourceName);
        }
    }

    /**
     * The info buttons show the new icon in the light theme (any theme mode but 1).
     */
    public static boolean isNewInfoIcon() {
        return getThemeMode() != 1;
    }

    public static Dialog buildMessageDialog(Activity activity, int messageId, Runnable onOk) {
        return createDialog(activity, StringResources.getString(messageId), onOk);
    }

    /**
     * A dialog showing the text (HTML when it starts with "<html>"), with an OK button that runs onOk (when given).
     */
    public static Dialog createDialog(Activity activity, String text, final Runnable onOk) {
        CharSequence message = text != null && text.startsWith("<html>") ? Html.fromHtml(text) : text;
        return track(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .create());
    }

    public static CharSequence fromHtml(String html) {
        return html == null ? null : Html.fromHtml(html);
    }

    /**
     * Opens the link with the app that shows it; false when no app does.
     */
    public static boolean tryOpenUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The dialog of the given id about the page of the given title.
     */
    public static Dialog createDialog(Activity activity, int id, String title) {
        return new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * The device as the login names it: maker, model and Android version.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The device's UI mode: 1 when it shows night (dark) colours, else 0.
     */
    public static int getUiMode() {
        return (Resources.getSystem().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /**
     * Rows of a table that fill the screen (48dp each).
     */
    public static int getMaxRowsForScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(1, Math.round(metrics.heightPixels / (48 * metrics.density)));
    }

    /**
     * The screen that shows now is told the login changed (it is Refreshable).
     */
    public static void refreshLoginViews() {
        UiThread.run(new Runnable() {
            @Override
            public void run() {
                Activity activity = DialogFactory.getCurrentActivity();
                if (activity instanceof Refreshable) {
                    ((Refreshable) activity).refresh();
                }
            }
        });
    }

    /**
     * Shows the root's empty view (android.R.id.empty) in place of the list while its adapter
     * holds no rows.
     */
    public static void attachEmptyView(View root, android.widget.ListView listView, android.widget.Adapter adapter) {
        View empty = root.findViewById(android.R.id.empty);
        if (empty != null) {
            listView.setEmptyView(empty);
        }
    }
    /**
     * The colour of a trade's or order's side: blue to buy, red to sell; the text colour of others.
     */
    public static int getColorFor(Character side, Context context) {
        int id = side == null ? android.R.color.primary_text_light
                : side.charValue() == 'B' ? R.color.side_buy : side.charValue() == 'S' ? R.color.side_sell : android.R.color.primary_text_light;
        return context.getResources().getColor(id, context.getTheme());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static final atws.shared.format.FieldFormatter ROW_FORMATTER = new atws.shared.format.FieldFormatter() {
    };

    /**
     * The formatter the table rows' fields are shown with (the rows show their values as the records carry them).
     */
    public static atws.shared.format.FieldFormatter getRowFormatter() {
        return ROW_FORMATTER;
    }

    // Helpers of the alerts, scanners, news and web-driven screens.

    /**
     * Two bundles hold the same keys with equal values (bundles within compared the same way).
     */
    public static boolean bundlesEqual(android.os.Bundle one, android.os.Bundle other) {
        if (one == null || other == null) {
            return one == other;
        }
        if (!one.keySet().equals(other.keySet())) {
            return false;
        }
        for (String key : one.keySet()) {
            Object a = one.get(key);
            Object b = other.get(key);
            if (a instanceof android.os.Bundle && b instanceof android.os.Bundle) {
                if (!bundlesEqual((android.os.Bundle) a, (android.os.Bundle) b)) {
                    return false;
                }
            } else if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the list to its adapter's empty view in the root.
     */
    public static <T extends android.widget.Adapter> void bindListView(View root, android.widget.ListView listView, T adapter) {
        attachEmptyView(root, listView, adapter);
    }

    /**
     * A disabled control is greyed out and takes no touch.
     */
    public static void setDisabled(View view, boolean disabled) {
        if (view != null) {
            view.setEnabled(!disabled);
            view.setAlpha(disabled ? 0.4f : 1f);
        }
    }

    public static <T extends Activity> void openUrl(T activity, String url) {
        tryOpenUrl(activity, url);
    }

    public static boolean openBrowser(Activity activity, String url) {
        return tryOpenUrl(activity, url);
    }

    /**
     * The package's name when it is installed, else null.
     */
    public static String findPackage(String packageName) {
        try {
            AppUtils.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Gives the button its text and names it for accessibility.
     */
    public static void setupButton(View button, int textId, String id) {
        String text = StringResources.getString(textId);
        if (button instanceof android.widget.TextView) {
            ((android.widget.TextView) button).setText(text);
        }
        setAccessibilityId(button, text, id);
    }

    public static Dialog createMessageDialog(Activity activity, int messageId, Runnable onOk) {
        return buildMessageDialog(activity, messageId, onOk);
    }

    /**
     * The message with two buttons: the first runs onOk, the second onCancel.
     */
    public static Dialog createConfirmDialog(Activity activity, String message, int okText, int cancelText,
                                             Runnable onOk, Runnable onCancel) {
        return createChoiceDialog(activity, message, okText, cancelText, 0, onOk, onCancel, null);
    }

    /**
     * The message with up to three buttons (a text id of 0 has none), each running its action when given.
     */
    public static Dialog createChoiceDialog(Activity activity, String message, int first, int second, int third,
                                            final Runnable onFirst, final Runnable onSecond, final Runnable onThird) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (first != 0) {
            builder.setPositiveButton(first, runner(onFirst));
        }
        if (second != 0) {
            builder.setNegativeButton(second, runner(onSecond));
        }
        if (third != 0) {
            builder.setNeutralButton(third, runner(onThird));
        }
        return builder.create();
    }

    private static DialogInterface.OnClickListener runner(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    /**
     * Names the view for accessibility and UI tests: its id, and the text it shows when given.
     */
    public static void setAccessibilityId(View view, String text, String id) {
        if (view != null) {
            view.setContentDescription(text != null ? id + ": " + text : id);
        }
    }

    /** The price text as the rule writes it; a text that is no price (N/A, empty) as it is. */
    public static String formatPrice(String text, control.PriceRule rule) {
        control.Price price = text != null && rule != null ? rule.parse(text) : null;
        return price != null ? price.toString() : text;
    }

    /** A market data value as a field shows it: empty when there is none (the record's priority aside). */
    public static CharSequence formatValue(String value, int priority) {
        return value != null ? value : "";
    }

    /** Names the view for UI tests by the tag, with the text it shows. */
    public static void setTestTag(View view, String text, String tag) {
        setAccessibilityId(view, text, tag);
    }

    /** Names the view for UI tests by the tag, with the text of the string resource. */
    public static void setTestTag(View view, int textResId, String tag) {
        setAccessibilityId(view, StringResources.getString(textResId), tag);
    }

    /** A field the server marks as not available. */
    public static boolean isNa(String value) {
        return value != null && ("N/A".equalsIgnoreCase(value.trim()) || "NA".equalsIgnoreCase(value.trim()));
    }

    /** Shows the text in the colour. */
    public static void setColoredText(String text, android.widget.TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
            view.setText(text);
        }
    }

    /**
     * A horizontally scrolled table is at least that wide, so its columns can scroll into view.
     */
    public static void setupScroll(android.widget.HorizontalScrollView scroll, int minWidth) {
        View content = scroll.getChildAt(0);
        if (content != null) {
            content.setMinimumWidth(minWidth);
        }
    }

    /**
     * Fits each text to the row's width, shared among them.
     */
    public static void adjustTexts(View row, atws.shared.ui.table.AdjustableTextView[] views) {
        int width = row.getWidth() > 0 ? row.getWidth() : getScreenWidth();
        for (atws.shared.ui.table.AdjustableTextView view : views) {
            view.adjustTextSize(width / views.length);
        }
    }

    /**
     * The colour the context's theme gives the attribute; 0 when the theme has none.
     */
    public static int getThemeColor(View view, int attr) {
        return getThemeColor(view.getContext(), attr);
    }

    public static int getThemeColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /**
     * The colour resource's value in the context's theme; a theme attribute (the contract details' rows name theirs)
     * gives the colour the theme sets for it.
     */
    public static int getColor(Context context, int colorId) {
        if ("attr".equals(context.getResources().getResourceTypeName(colorId))) {
            return getThemeColor(context, colorId);
        }
        return android.support.v4.content.ContextCompat.getColor(context, colorId);
    }

    /**
     * Enables or disables the view; a null view is left alone.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * The device is a tablet: its smallest width is 600dp or more.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ****** the screen frame (BaseActivity and its delegate, the start and login screens)

    /**
     * The theme of the screens: the light one, the app's theme (with its colour attributes), the only one this build has.
     */
    public static int getThemeResId() {
        return getThemeType() == 1 ? android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar : R.style.AppTheme;
    }

    public static int getThemeMode() {
        return getThemeType();
    }

    public static int getThemeIndex() {
        return getThemeType();
    }

    public static int getAttrColor(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    public static int resolveAttr(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    public static int getWidthDp() {
        return Resources.getSystem().getConfiguration().screenWidthDp;
    }

    public static int getHeightDp() {
        return Resources.getSystem().getConfiguration().screenHeightDp;
    }

    /**
     * The drawable decoded no larger than needed for the given size (a power-of-two sample).
     */
    public static Bitmap decodeScaledBitmap(Resources resources, int id, int width, int height) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeResource(resources, id, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return android.graphics.BitmapFactory.decodeResource(resources, id, options);
    }

    /**
     * The middle part of the bitmap that has the given width to height ratio.
     */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, double ratio) {
        if (bitmap == null || ratio <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, (int) Math.round(height * ratio));
        int cropHeight = Math.min(height, (int) Math.round(cropWidth / ratio));
        if (cropWidth <= 0 || cropHeight <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    public static AlertDialog.Builder createAlertBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return createAlertBuilder(activity);
    }

    public static Dialog createMessageDialog(Activity activity, String text, Runnable onOk) {
        return createDialog(activity, text, onOk);
    }

    /**
     * A wait that the user may cancel; cancelling runs onCancel.
     */
    public static Dialog createWaitDialog(Activity activity, final Runnable onCancel) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage(StringResources.getString(R.string.PLEASE_WAIT));
        dialog.setCancelable(onCancel != null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        return dialog;
    }

    /**
     * A dialog that shows the text (the drawer's notice, dialog 98).
     */
    public static Dialog createTextDialog(Activity activity, String text) {
        return createDialog(activity, text, null);
    }

    /**
     * The look of the app's dialogs: they close only by their buttons.
     */
    public static void applyDialogStyle(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
    }

    public static Dialog createLogSentDialog(Activity activity) {
        return buildMessageDialog(activity, R.string.LOG_UPLOADED, null);
    }

    public static String getDialogTitle(Activity activity) {
        CharSequence title = activity.getTitle();
        return title != null ? title.toString() : getDefaultTitle();
    }

    /**
     * Drops the view tree's children, so nothing holds the screen's views after it is gone.
     */
    public static void releaseView(View view) {
        if (view instanceof android.view.ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ((android.view.ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Text with its placeholders filled in.
     */
    public static CharSequence formatText(String text) {
        return StringResources.replacePlaceholders(text);
    }

    /**
     * The app's page in the device's app store.
     */
    public static String getMarketLink(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    /**
     * The suffix of the version text: none for a release build.
     */
    public static String getBuildSuffix() {
        return "";
    }

    public static void lockScreenOrientation() {
        Activity activity = atws.shared.services.ServiceLocator.getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public static void unlockScreenOrientation() {
        Activity activity = atws.shared.services.ServiceLocator.getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // Members the contract details, quote rows and contract selection call.

    public static android.widget.TextView findTextView(View parent, int id) {
        return (android.widget.TextView) parent.findViewById(id);
    }

    /**
     * The colour of a theme attribute, or of a colour resource when the theme has no such attribute.
     */
    public static int resolveColor(Context context, int attrOrColor) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attrOrColor, value, true)) {
            return value.resourceId != 0 ? getColor(context, value.resourceId) : value.data;
        }
        return getColor(context, attrOrColor);
    }

    public static int resolveColorAttr(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static boolean isVisible(android.widget.TextView view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int getScreenWidthDp() {
        return Resources.getSystem().getConfiguration().screenWidthDp;
    }

    /** The device's orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE). */
    public static int getOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }

    public static int getThemeId() {
        return getThemeType();
    }

    public static void setContentDescription(View view, int textRes, String id) {
        setAccessibilityId(view, StringResources.getString(textRes), id);
    }

    public static void setContentDescriptions(android.widget.Spinner spinner, String label, String id) {
        setAccessibilityId(spinner, label, id);
    }

    /** Shows the text and names the view by it and the id. */
    public static void tagView(android.widget.TextView view, String text, String id) {
        view.setText(text);
        setAccessibilityId(view, text, id);
    }

    public static CharSequence toHtml(String html) {
        return fromHtml(html);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** The app store's page of a package. */
    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /** A value a field shows when it has none: empty, or a dash. */
    public static boolean isEmptyValue(String value) {
        return value == null || value.trim().isEmpty() || "-".equals(value.trim());
    }

    /** A formatted number below zero: a leading minus or one in brackets. */
    public static boolean isNegative(String value) {
        String text = value == null ? "" : value.trim();
        return text.startsWith("-") || text.startsWith("(") || text.startsWith("\u2212");
    }

    // the order entry form

    /**
     * Appends the separator when the text is not empty, so that a next part follows it.
     */
    public static void appendSeparator(StringBuilder text, String separator) {
        if (text.length() > 0) {
            text.append(separator);
        }
    }

    /**
     * The daily P&L runs over the last 24 hours (the session's feature) rather than from midnight.
     */
    public static boolean isRollingPnl() {
        return account2.Control.getInstance().getReadOnlyState().isAllowRollingPnl();
    }

    /**
     * The width in pixels the text needs in a table cell's default text size, at least the least width.
     */
    public static int calculateWidth(String text, int minWidth) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(14 * android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity);
        int width = (int) Math.ceil(paint.measureText(text == null ? "" : text));
        return Math.max(width, minWidth);
    }

    /**
     * The colour scheme of the rows: the theme's (0 light, 1 dark).
     */
    public static int getColorScheme() {
        return getThemeIndex();
    }

    /**
     * The text colour of an order's side code: 'B' buy, 'S' sell; any other code the theme's text colour.
     */
    public static int getTypeCodeColor(Character typeCode, Context context) {
        if (typeCode != null && typeCode == 'B') {
            return getColor(context, R.color.side_buy);
        } else if (typeCode != null && typeCode == 'S') {
            return getColor(context, R.color.side_sell);
        }
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    /**
     * Shows the text in the colour of the change's sign: green up, red down, the default colour when
     * unchanged or unknown.
     */
    public static void setTextWithChangeColor(String change, String text, android.widget.TextView view, int defaultColor) {
        double value = utils.NumberParser.parseDouble(change);
        int color = defaultColor;
        if (value != Double.MAX_VALUE && value > 0) {
            color = getColor(view.getContext(), R.color.positive_green_100);
        } else if (value != Double.MAX_VALUE && value < 0) {
            color = getColor(view.getContext(), R.color.negative_red_100);
        }
        view.setTextColor(color);
        view.setText(text);
    }

    /**
     * Makes the text smaller (to 8sp at least) until a line of it fits the height.
     */
    public static void fitText(android.widget.TextView view, String text, int height) {
        float minSize = 8 * Resources.getSystem().getDisplayMetrics().scaledDensity;
        android.text.TextPaint paint = view.getPaint();
        while (height > 0 && paint.getFontSpacing() > height && paint.getTextSize() > minSize) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
        view.setText(text);
    }

    // the order screen's helpers

    /**
     * What an order's amount means for the account: money paid (debit) or received (credit).
     */
    public enum AmountType {
        NONE, CREDIT, DEBIT
    }

    /**
     * A buy at a positive amount (a sell at a negative one) is a debit, the opposite a credit; no
     * amount (null, zero or Double.MAX_VALUE) is neither.
     */
    public static AmountType getAmountType(char side, Double amount) {
        if (amount == null || amount.doubleValue() == 0.0 || amount.doubleValue() == Double.MAX_VALUE || (side != 'B' && side != 'S')) {
            return AmountType.NONE;
        }
        boolean positive = amount.doubleValue() > 0.0;
        return positive == (side == 'B') ? AmountType.DEBIT : AmountType.CREDIT;
    }

    public static void setFabVisible(android.support.design.widget.FloatingActionButton button, boolean visible) {
        if (button != null) {
            if (visible) {
                button.show();
            } else {
                button.hide();
            }
        }
    }

    /**
     * The list shows its adapter's rows again.
     */
    public static void updateListView(android.widget.BaseAdapter adapter, android.widget.ListView list) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (list != null) {
            list.invalidateViews();
            fitListInScrollView(list);
        }
    }

    /**
     * A list in a scroll view measures one row: there it is made as tall as all its rows.
     */
    private static void fitListInScrollView(android.widget.ListView list) {
        android.view.ViewParent parent = list.getParent();
        while (parent != null && !(parent instanceof android.widget.ScrollView)
                && !(parent instanceof android.support.v4.widget.NestedScrollView)) {
            parent = parent.getParent();
        }
        android.widget.ListAdapter rows = list.getAdapter();
        if (parent == null || rows == null) {
            return;
        }
        int parentWidth = ((View) parent).getWidth();
        int width = View.MeasureSpec.makeMeasureSpec(parentWidth, parentWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = list.getPaddingTop() + list.getPaddingBottom() + list.getDividerHeight() * Math.max(0, rows.getCount() - 1);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
    }

    public static Dialog createYesNoDialog(Context context, String message, int yesTextId, int noTextId,
                                           Runnable yesAction, Runnable noAction) {
        return DialogUtils.createYesNoDialog(context, message, yesTextId, noTextId, yesAction, noAction);
    }

    public static Dialog createConfirmDialog(Context context, String message, int okTextId, int cancelTextId,
                                             Runnable okAction, Runnable cancelAction) {
        return DialogUtils.createYesNoDialog(context, message, okTextId, cancelTextId, okAction, cancelAction);
    }

    /**
     * A question (a string resource) answered with OK or cancel.
     */
    public static Dialog createConfirmDialog(Context context, int messageId, Runnable okAction, Runnable cancelAction) {
        return DialogUtils.createYesNoDialog(context, context.getString(messageId), android.R.string.ok, android.R.string.cancel,
                okAction, cancelAction);
    }

    /**
     * The exchanges of a contract, as a message.
     */
    public static void showExchangeInfo(Activity activity, String exchangeInfo) {
        if (activity != null && exchangeInfo != null) {
            new AlertDialog.Builder(activity).setMessage(exchangeInfo).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
