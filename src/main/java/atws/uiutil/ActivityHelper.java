/*
 * Static UI helpers shared by the app's screens. They build intents for activities in the app's
 * own package, start the full login screen when a session needs stronger authentication, and
 * create rename, confirm, exit and upgrade dialogs. In a rename dialog, the hardware Enter key,
 * the keyboard's Done action and the OK button all go through one confirm step. That step asks the
 * listener and dismisses the managed dialog by id. While such a dialog shows, a layout listener
 * kept per decor view in a weak map keeps its views out of autofill; it is added on show and
 * removed on dismiss. Other helpers add menu actions to page config lists, switch view visibility
 * only on change, and pick the state a contract's price is shown in.
 */
package atws.uiutil;

import account.Account;
import account.Feature;

import account2.Control;

import app.order.rules.CancelOrderCallback;
import app.order.rules.CancelOrderResult;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import utils.AppLogger;
import utils.Logger;

import atws.activity.base.ActivityRegistry;
import atws.activity.base.BaseActivity;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.config.ConfigurationActivity;
import atws.activity.image.StartupActivity;
import atws.activity.login.FullAccessLoginActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.app.TwsApp;
import atws.app.TwsPlatform;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.app.AutologoutManager;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.app.AppRestart;
import atws.shared.dialog.BaseDialog;
import atws.shared.dialog.ConfirmDialog;
import atws.shared.dialog.UpgradeAlertDialog;
import atws.shared.services.ServiceLocator;
import atws.shared.util.InputDialogListener;
import atws.shared.util.ViewUtils;

import com.connection.auth2.AuthenticationHandler;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sso.SsoAction;

public class ActivityHelper extends ViewUtils {

    /**
     * Logger used by the two autofill helpers at the end of this class.
     */
    private static AppLogger log = new AppLogger("AFLL", 10, 20000L);

    public static final String PACKAGE_NAME = "atws.app";

    /**
     * The app's package (set at the start).
     */
    static String packageName = PACKAGE_NAME;

    /**
     * Debug switch: pretends every screen collapsed (only logged).
     */
    public static boolean simulateCollapseAll;

    /**
     * Call before any intent is built so the package context resolves against the running
     * application's package instead of the default constant.
     */
    public static void init(Application application) {
        packageName = application.getPackageName();
    }

    public static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Autofill exists from API 26 on.
     */
    public static boolean isAutofillSupported(Context context) {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Dialogs may show once the platform is set up.
     */
    public static boolean isUiReady() {
        return isAppStarted();
    }

    static void logActivity(String message, Activity activity) {
        Logger.log(message + " " + activity, true);
    }

    public static DisplayMetrics getScreenMetrics() {
        return displayMetrics(TwsApp.getInstance());
    }

    public static int getMaxScreenDimension() {
        DisplayMetrics metrics = getScreenMetrics();
        // Takes the longer side in pixels whatever the orientation; a 1080x1920 screen gives 1920
        // in portrait and in landscape.
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    /**
     * The screen changed (another device size, or the first run) since the dimension was stored.
     */
    public static boolean isScreenChanged(int lastDimension, int currentDimension) {
        // A stored 0 (nothing saved yet) against a current 1920 gives true, and 1920 against 1920
        // gives false.
        return lastDimension != currentDimension;
    }

    /**
     * When the daily P&L starts: midnight of the time zone chosen in the settings (the device's when
     * none is chosen), with the zone's name when asked.
     */
    public static String getPnlInfo(Context context, boolean withTimezone) {
        String timezone = AppPersistentSettings.INSTANCE.getTimezone();
        // An empty setting falls back to the device's default zone ID, which is used only for the
        // label text.
        if (Logger.isEmpty(timezone)) {
            timezone = java.util.TimeZone.getDefault().getID();
        }
        // The calendar is built in the device's default zone with the current date. Only hour and
        // minute are zeroed before the time is formatted.
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(java.util.Calendar.HOUR_OF_DAY, 0);
        start.set(java.util.Calendar.MINUTE, 0);
        // Formats with the user's 12/24-hour preference, e.g. "12:00 AM" or "00:00".
        String midnight = android.text.format.DateFormat.getTimeFormat(context).format(start.getTime());
        // With the zone, e.g. "00:00 (Europe/London)"; without it, just "00:00".
        return withTimezone ? midnight + " (" + timezone + ")" : midnight;
    }

    public static Intent createIntentWithExtra(Context context, Class<? extends Activity> activityClass, String extraKey, String extraValue) {
        Intent intent = createIntent(context, activityClass);
        // A null intent, key or value simply skips the extra; the result is still null when
        // createIntent failed, so callers must check it.
        if (intent != null && extraKey != null && extraValue != null) {
            intent.putExtra(extraKey, extraValue);
        }
        return intent;
    }

    public static Intent createIntentWithBundle(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = createIntent(context, activityClass);
        // Null extras leave the intent without extras instead of failing.
        if (intent != null && extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static Intent createIntent(Context context, Class<? extends Activity> activityClass) {
        if (activityClass != null) {
            try {
                // The intent's component is bound to a context for packageName. A null class, or a
                // package that can't be found (logged), both make the method return null.
                return new Intent(context.createPackageContext(packageName, 0), activityClass);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("Activity could not be created: " + activityClass.getSimpleName(), e);
            }
        }
        return null;
    }


    public static void finishActivity(Activity activity) {

        // After an automatic logout the app is restarted first. An offline StartupActivity is then
        // left running, and every other case ends in finish().
        if (AutologoutManager.isLoggedOut()) {
            AutologoutManager.restartApp(activity);
            if (TwsApp.isOffline() && activity instanceof StartupActivity) {
                return;
            }
        }

        logActivity("Finish activity forced: " + "" + "logout=" + AutologoutManager.isLoggedOut() + " corrStart=" + TwsApp.isOffline(), activity);
        activity.finish();
    }

    /**
     * @return true if the full auth procedure is started.
     */
    public static boolean startFullAuthIfNeeded(Activity activity) {
        return startFullAuthProcedure(activity, null);
    }

    /**
     * @return true if the full auth procedure is started.
     */
    public static boolean startFullAuthProcedure(Activity activity, SsoAction ssoAction) {
        boolean started = false;

        boolean requireAuth = AppInstance.getInstance().requiresAuth();
        boolean isHardwareToken = AuthenticationHandler.isHardwareToken();

        // When the instance requires auth, the flow starts unless a default SSO action is given; a
        // null action also starts it. Otherwise it starts only for hardware-token users with an
        // explicit SSO action. E.g. requiresAuth false, hardware token, null action gives false.
        if (requireAuth ? (ssoAction == null || !ssoAction.isDefaultAction()) : (isHardwareToken && ssoAction != null)) {
            try {
                if (activity != null) {
                    Intent intent = new Intent(activity.createPackageContext(packageName, 0), FullAccessLoginActivity.class);
                    intent.putExtra("atws.activity.transparent", true);
                    activity.startActivity(intent);
                } else {
                    Logger.warn("Unable to start full auth procedure due to missing caller activity!");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }
            // Set whenever the condition held, even when activity was null or the package lookup
            // failed. Callers such as the cancel-all-orders action then skip their own step.
            started = true;
        }
        return started;
    }

    /**
     * The keyboard's Done (or Send, Go) action on the field runs the action.
     */
    public static void setOnDone(Context context, EditText editText, Runnable action) {
        setOnDoneAction(context, editText, action);
    }

    public static void setOnDoneAction(Context context, EditText editText, final Runnable action) {
        // Replaces any earlier editor-action listener on the field. Done, Send and Go run the
        // action and consume the event; any other action id, e.g. Next, returns false so default
        // handling goes on.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
                    action.run();
                    return true;
                }
                return false;
            }
        });
    }

    public static InputDialogListener.Result showRenameDialog(final Activity activity, int dialogId, String title, String hint, String actionLabel,
                                                              final InputDialogListener listener) {
        return createRenameDialog(R.layout.page_rename_dialog, activity, dialogId, title, hint, actionLabel, listener);
    }

    /**
     * Builds but does not show the dialog; the caller shows it through the returned Result.
     * contentLayout must contain an EditText with id entry_edit, or the hint call fails on null.
     */
    public static InputDialogListener.Result createRenameDialog(int contentLayout, final Activity activity, final int dialogId, String title,
                                                                String hint, String actionLabel, final InputDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(builder.getContext());
        View textEntryView = factory.inflate(contentLayout, null);

        final EditText editText = textEntryView.findViewById(R.id.entry_edit);
        editText.setHint(hint);
        // The custom label only changes the key text for Done, Go and Search; of these, only Done
        // confirms, through the editor listener below.
        if (Logger.isNotEmpty(actionLabel)) {
            editText.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_DONE);
            editText.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_GO);
            editText.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_SEARCH);
        }

        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Confirms on key-down only, so the key-up of the same Enter press doesn't submit
                // a second time.
                if (v.getId() == R.id.entry_edit && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmRename(activity, dialogId, editText, listener);
                    return true;
                }
                return false;
            }
        };

        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmRename(activity, dialogId, editText, listener);
                }
                // Returns false even after confirming, so the event isn't consumed and default
                // handling still runs.
                return false;
            }
        };

        editText.setOnKeyListener(onKeyListener);
        editText.setOnEditorActionListener(editorActionListener);

        // Enter, Done and OK all end in confirmRename, so the listener alone decides whether a
        // name is accepted.
        AlertDialog dialog =
                builder.setView(textEntryView).setTitle(title).setPositiveButton(StringResources.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        confirmRename(activity, dialogId, editText, listener);
                    }
                }).setNegativeButton(StringResources.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AlertDialog alertDialog = dialog != null ? (AlertDialog) dialog : null;
                        if (alertDialog.getWindow() != null) {
                            removeListeners(alertDialog.getWindow().getDecorView());
                        }
                    }
                }).create();

        // The autofill-blocking layout listener is added on show and removed by the dismiss
        // listener above, so its map entry lives only while the dialog is up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = dialog != null ? (AlertDialog) dialog : null;
                if (alertDialog.getWindow() != null) {
                    addListeners(alertDialog.getWindow().getDecorView());
                }
            }
        });

        // Asks for the soft keyboard as soon as the dialog's window shows, so the user can type at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return new InputDialogListener.Result(dialog, editText);
    }

    /**
     * onSubmit's result decides the outcome. True hides the keyboard and dismisses the managed
     * dialog by id. False leaves the dialog open, e.g. for a name the listener rejects.
     */
    private static void confirmRename(Activity activity, int dialogId, EditText editText, InputDialogListener l) {
        boolean dismiss = l.onSubmit(editText.getText().toString());
        if (dismiss) {
            hideKeyboard(activity, editText.getWindowToken());
            try {
                activity.dismissDialog(dialogId);
            } catch (IllegalArgumentException e) {
                Logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Weak keys, so a map entry doesn't keep a gone dialog's view tree alive; each decor view maps
     * to at most one listener.
     */
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> s_autofillListeners = new WeakHashMap<>();

    /**
     * While a dialog shows, its views stay out of autofill (again after each layout).
     */
    private static void addListeners(final View decorView) {
        // Runs disableAutofill again on every layout pass, so views added or re-inflated after
        // show are excluded too.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                disableAutofill(decorView);
            }
        };
        s_autofillListeners.put(decorView, listener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private static void removeListeners(View decorView) {
        // Does nothing when no listener was stored for this view.
        ViewTreeObserver.OnGlobalLayoutListener listener = s_autofillListeners.remove(decorView);
        if (listener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * The upgrade offer: its title, the upgrade button and the other choice (remind later, quit).
     */
    public static UpgradeAlertDialog createUpgradeDialog(Activity activity, String title, int upgradeTextId, int otherTextId,
                                                         final Runnable upgradeAction, final Runnable otherAction) {
        UpgradeAlertDialog dialog = new UpgradeAlertDialog(activity, 0, title);
        // Not cancelable: back and outside touches don't close it, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(StringResources.getString(upgradeTextId), upgradeAction);
        dialog.setNegativeButton(StringResources.getString(otherTextId), otherAction);
        return dialog;
    }

    /**
     * A screen may show unless the app is to start again (or a collapse of all screens is being
     * simulated).
     */
    public static boolean checkForeground(Activity activity) {
        return !AppRestart.isRestartNeeded() && !simulateCollapseAll;
    }

    /**
     * Whether the context is an activity that is finishing (a dialog on it is neither shown nor dismissed).
     */
    public static boolean isFinishing(Context context) {
        // A context that isn't an Activity is never treated as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public static boolean canShowDialog(Activity activity) {

        // The simulation flag is only logged here and doesn't stop the dialog from showing.
        if (simulateCollapseAll) {
            Logger.warn("not allowed to show - s_simulateCollapseAll on " + activity);
        }

        // True only when the app has started and the activity is not registered in
        // ActivityRegistry.
        return isUiReady() && !ActivityRegistry.getInstance().isRegistered(activity);
    }

    /**
     * The state a contract's price shows in: halted (5) as the record's state says, else frozen
     * (6) or delayed (1) market data as the record's availability tells (unless only the record's
     * state is asked for), else the record's state.
     */
    public static int resolveState(account2.ContractRecord record, int priceState, boolean recordStateOnly) {
        // A state of 5 skips the availability check. E.g. state 0 with frozen availability gives
        // 6; the same with recordStateOnly gives 0; a null record returns the state unchanged.
        if (priceState != 5 && !recordStateOnly && record != null) {
            String availability = record.getMarketDataAvailability();
            if (account2.MktDataAvailability.FROZEN.matchesCode(availability)) {
                return 6;
            }
            if (account2.MktDataAvailability.DELAYED.matchesCode(availability)) {
                return 1;
            }
        }
        return priceState;
    }

    /**
     * The state a contract's prices show in on the exchange (as resolveState from the record's own state: halted 5,
     * frozen 6, delayed 1 ...), as the contract details screen's panels take it.
     */
    public static int getPositionSize(account2.ContractRecord record, String exchange, boolean recordStateOnly) {
        // A null record passes 0 as the state, and resolveState returns it unchanged.
        return resolveState(record, record != null ? record.getPriceState() : 0, recordStateOnly);
    }

    /**
     * Fixes the screen's orientation (an ActivityInfo.SCREEN_ORIENTATION_ value).
     */
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * The screen's density: pixels per dp.
     */
    public static float getDensityScale() {
        // Reads the system resources, so the value is the default display's density, not any one
        // activity's configuration.
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    public static Dialog createExitDialog(final Activity activity) {
        // OK finishes the calling activity first, then stops the platform.
        Runnable exitAction = new Runnable() {
            @Override
            public void run() {
                Logger.log("ARE_YOU_SURE_YOU_WANT_TO_EXIT dlg OK selected", true);
                activity.finish();
                TwsPlatform.getInstance().stop(true);
            }
        };

        BaseDialog dialog = new ConfirmDialog(activity, 2, true, false);

        dialog.setOkAction(exitAction);
        dialog.setTitle(StringResources.getString(R.string.EXIT_APPLICATION) + "?");
        // The empty message, together with the hidden main view below, leaves only the title and
        // the two buttons.
        dialog.setMessage("");
        dialog.setPositiveButton(StringResources.getString(R.string.EXIT), exitAction);
        dialog.setNegativeButton(StringResources.getString(R.string.CANCEL), null);


        View contentView = dialog.getContentView();
        // The dialog's content must contain R.id.main; otherwise main is null and setVisibility
        // throws.
        View main = contentView.findViewById(R.id.main);
        main.setVisibility(View.GONE);

        return dialog;
    }

    /**
     * The question of the menu's cancel all orders (dialog 134): yes cancels every working order of the account
     * (Control.cancelOrder with no order's id); the callback gets the outcome.
     */
    public static Dialog createExitDialog(final CancelOrderCallback callback, Activity activity) {
        // NO gets a null action, which runs() turns into a button that only closes the dialog.
        return createConfirmDialog(activity, StringResources.getString(R.string.CANCEL_ALL_ORDERS) + "?", R.string.YES, R.string.NO,
                new Runnable() {
                    @Override
                    public void run() {
                        Control.getInstance().cancelOrder(CancelOrderResult.create(null, null, null), callback);
                    }
                }, null);
    }

    /**
     * A question with a confirming and a cancelling button: each runs its action (when given).
     */
    public static Dialog createConfirmDialog(Context context, String message, int okTextId, int cancelTextId,
                                             final Runnable okAction, final Runnable cancelAction) {
        // Either action may be null. AlertDialog buttons close the dialog on click in any case, so
        // a null action just closes it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okTextId, runs(okAction))
                .setNegativeButton(cancelTextId, runs(cancelAction))
                .create();
    }

    /**
     * A question with three buttons (confirm, decline, cancel): each runs its action (when given).
     */
    public static Dialog createConfirmDialog(Context context, String message, int okTextId, int noTextId, int cancelTextId,
                                             final Runnable okAction, final Runnable noAction, final Runnable cancelAction) {
        // The confirm, decline and cancel choices map to the positive, negative and neutral
        // buttons.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okTextId, runs(okAction))
                .setNegativeButton(noTextId, runs(noAction))
                .setNeutralButton(cancelTextId, runs(cancelAction))
                .create();
    }

    /**
     * A button's click that runs the action (when given).
     */
    private static DialogInterface.OnClickListener runs(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null action gives a button that does nothing beyond the dialog's own closing.
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    /**
     * Asks whether an editor's changes are saved (the save action) or dropped (the discard action).
     */
    public static Dialog createSaveChangesDialog(Activity activity, String title, int saveTextId, int discardTextId,
                                                 Runnable saveAction, Runnable discardAction) {
        Dialog dialog = createConfirmDialog(activity, title, saveTextId, discardTextId, saveAction, discardAction);
        // Cancelable, so back or an outside touch closes it without running either the save or the
        // discard action.
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Ignores a null view, and calls setVisibility only when the value changes, which avoids a
     * needless relayout request.
     */
    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (visibility != view.getVisibility()) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE in setVisibleOrGone.
     */
    public static void setVisibleOrInvisible(View view, boolean visible) {
        if (view != null) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            if (visibility != view.getVisibility()) {
                view.setVisibility(visibility);
            }
        }
    }

    /* Utility function that creates a runnable that is responsible for navigation to the configuration tab and scrolls down to the timezone setting. */
    public static Runnable createTimezoneRunnable(final Activity activity) {
        // Each run starts a new ConfigurationActivity on top of the given activity.
        return new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, ConfigurationActivity.class);
                intent.putExtra("SHOULD_SCROLL_TO_TIMEZONE", true);
                activity.startActivity(intent);
            }
        };
    }

    public static void addCloseAllPositionsAction(final BaseActivity activity, List<PageConfigContext<? extends Object>> actions) {
        // The item is added only when the read-only state allows it.
        if (Control.getInstance().getReadOnlyState().isAllowed()) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // When the app controller is ready, CloseAllPositionsActivity is opened. Otherwise
                    // only the foreground check runs.
                    if (ServiceLocator.getAppController().isReady()) {
                        activity.startActivity(new Intent(activity, CloseAllPositionsActivity.class));
                    } else {
                        activity.checkForeground();
                    }
                }
            };
            Feature allocation = null;
            Account account = Control.getInstance().getSelectedAccount();
            if (account != null) {
                allocation = account.getAllocation();
            }
            // Enabled only when the selected account has an active allocation feature; with no
            // selected account, or no allocation, the item is added disabled.
            boolean enabled = allocation != null && allocation.isActive();
            actions.add(new PageConfigContext(StringResources.getString(R.string.CLOSE_ALL_POSITIONS), PageConfigContext.ItemType.ACTION,
                    action, null, enabled, "CloseAllPositions"));
        }
    }

    public static void addNoOpAction(final Activity activity, String title, List<PageConfigContext<? extends Object>> actions) {
    }

    public static void addCancelAllOrdersAction(final Activity activity, List<PageConfigContext<? extends Object>> actions, boolean enabled) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // If the full auth flow starts, this run doesn't show dialog 134.
                if (!startFullAuthIfNeeded(activity)) {
                    // Uses the activity's managed dialogs, so its onCreateDialog has to build
                    // dialog 134.
                    activity.showDialog(134);
                }
            }
        };

        actions.add(new PageConfigContext(StringResources.getString(R.string.CANCEL_ALL_ORDERS), PageConfigContext.ItemType.ACTION, action, null, enabled, "CancelAllOrders"));
    }

    public static void lockOrientation(final BaseActivity activity, final int orientation) {
        // Sets the orientation again after every global layout of the toolbar's view tree, for as
        // long as that tree lives.
        activity.getToolbar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                  @Override
                                                                                  public void onGlobalLayout() {
                                                                                      activity.setRequestedOrientation(orientation);
                                                                                  }
                                                                              }
        );
    }
    public static void disableAutofill(View view) {
        // Does nothing below API 26 or for a null view.
        if (Build.VERSION.SDK_INT >= 26) {
            if (view != null) {
                Class<? extends View> viewClass = view.getClass();
                try {
                    // setImportantForAutofill is looked up and called through reflection, so this
                    // compiles against older SDKs. 8 excludes the view and all its descendants.
                    final Method method = viewClass.getMethod("setImportantForAutofill", int.class);
                    method.invoke(view, 8/*IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS*/);
                    log.debug("global disableAutofill ok");
                } catch (Exception e) {
                    // On failure the class's public methods are logged for diagnosis; nothing is
                    // rethrown.
                    log.error("Autofill", "disableAutofill error: " + e, e);
                    {
                        final Method[] allMethods = viewClass.getMethods();
                        log.debug("Autofill", "allMethods: " + Arrays.toString(allMethods));
                    }
                }
            }
        }
    }

    public static void disableAutofillServices(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // AutofillManager is loaded by name and its method called through reflection, so
                // older SDKs compile. A null service means there is nothing to disable.
                Class<?> autofillManagerClass = Class.forName("android.view.autofill.AutofillManager");
                Object autofillManager = context.getSystemService(autofillManagerClass);

                if (autofillManager != null) {
                    Class<?> cls = autofillManager.getClass();
                    try {
                        final Method method = cls.getMethod("disableAutofillServices");
                        method.invoke(autofillManager);
                        log.debug("disableAutofillServices DONE");
                    } catch (NoSuchMethodException e) {
                        log.error("Autofill", "disableAutofillServices error: " + e, e);
                        {
                            final Method[] allMethods = cls.getMethods();
                            log.debug("Autofill", "allMethods: " + Arrays.toString(allMethods));
                        }
                    }
                }

            } catch (Exception e) {
                Logger.error("disableAutofillServices error: " + e, e);
            }
        }
    }
}
