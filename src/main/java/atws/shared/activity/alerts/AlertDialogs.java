/*
 * Static factories for dialogs used around alerts, orders and account onboarding. Each one builds
 * its dialog and wires its buttons to Runnables from the caller; the BaseDialog and confirm-layout
 * ones mostly close through activity.removeDialog with their dialog id before running the
 * callback. Dialogs with a custom confirm layout go through createConfirmDialog. The
 * pending-account dialog fills its link from texts fetched from the server, and the
 * complete-application dialog, once dismissed while logged in, moves on through openNextDialog and
 * shouldShowPendingAccount.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import atws.shared.AppResources;
import atws.shared.AppResources.AnimRes;
import atws.shared.AppResources.IconResources;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.StringRes;
import atws.shared.app.AppState;
import atws.shared.app.Navigation;
import atws.shared.dialog.BaseDialog;
import atws.shared.dialogs.Features;
import atws.shared.dialogs.NavMenuHintDialog;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.UserSettings;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.util.ViewUtils;

import callbacks.MapCallback;
import account2.Control;
import text.MessageLookup;
import utils.Logger;

import java.util.Map;

public class AlertDialogs {

    public static BaseDialog createEmailDialog(final Activity activity, final int dialogId, final String email, final Runnable runnable) {
        BaseDialog dialog = new BaseDialog(activity, dialogId);
        // A non-empty address is formatted into the message; a null or empty one switches to the
        // missing-email text.
        dialog.setMessage(Logger.isNotEmpty((CharSequence) email) ? StringResources.formatString(StringRes.ALERT_EMAIL_DIALOG_MSG, new Object[]{email}) : StringResources.getString(StringRes.ALERT_MISSING_MAIL_MSG));
        dialog.setButton(StringResources.getString(StringRes.OK), runnable);
        // OK and cancel run the same runnable, so the caller handles both exits the same way.
        dialog.setCancelAction(runnable);
        return dialog;
    }

    /**
     * The order cannot be transmitted yet (its rules or prices have not come): OK closes it.
     */
    public static BaseDialog createNotReadyDialog(final Activity activity, final int dialogId) {
        BaseDialog dialog = new BaseDialog(activity, dialogId);
        dialog.setMessage(StringResources.getString(StringRes.TRANSMIT_NOT_READY));
        dialog.setButton(StringResources.getString(StringRes.OK), new Runnable() {
            @Override
            public void run() {
                // removeDialog drops the managed dialog, so the next showDialog with this id
                // builds a fresh one.
                activity.removeDialog(dialogId);
            }
        });
        return dialog;
    }

    /**
     * Asks to transmit the order: yes runs onConfirm, no onCancel (when given); suppressible shows the "don't show
     * again" box.
     */
    public static BaseDialog createTransmitConfirmDialog(final Activity activity, final Runnable onConfirm, final Runnable onCancel,
                                                         boolean suppressible, final int dialogId) {
        BaseDialog dialog = new BaseDialog(activity, dialogId, suppressible, false);
        dialog.setMessage(StringResources.getString(StringRes.TRANSMIT_ORDER_CONFIRM));
        dialog.setPositiveButton(StringResources.getString(StringRes.YES), new Runnable() {
            @Override
            public void run() {
                // The dialog is removed before the callback runs.
                activity.removeDialog(dialogId);
                onConfirm.run();
            }
        });
        dialog.setNegativeButton(StringResources.getString(StringRes.NO), new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(dialogId);
                // onCancel is optional here, while onConfirm is run without a check.
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        return dialog;
    }

    /**
     * Asks to watch the order with an alert of that name: yes runs onCreate, no closes it.
     */
    public static BaseDialog createTradeAlertDialog(final Activity activity, final int dialogId, String alertName,
                                                    final Runnable onCreate) {
        BaseDialog dialog = new BaseDialog(activity, dialogId);
        // A null alert name is formatted as an empty string.
        dialog.setMessage(StringResources.formatString(StringRes.TRADE_ALERT_MSG, alertName != null ? alertName : ""));
        dialog.setPositiveButton(StringResources.getString(StringRes.YES), new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(dialogId);
                onCreate.run();
            }
        });
        dialog.setNegativeButton(StringResources.getString(StringRes.NO), new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(dialogId);
            }
        });
        return dialog;
    }

    public static BaseDialog createOrdersSwitchInfoDialog(final Activity activity) {
        // The fixed value 35 is both the dialog id and the id reported to Features when OK is
        // pressed.
        final BaseDialog dlg = new BaseDialog(activity, 35, false, false);
        dlg.setMessageId(StringRes.ORDERS_ALL_SWITCH_INFO);
        dlg.setButton(StringResources.getString(StringRes.OK), new Runnable() {
            @Override
            public void run() {
                Features.onDialogConfirmed(35);
            }
        });
        return dlg;
    }

    public static Dialog createPendingAccountDialog(final Activity activity, final int dialogId) {
        // A plain Dialog rather than a BaseDialog, with a custom layout and no title bar.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.pending_account_oe_dialog);
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                activity.removeDialog(dialogId);
            }
        };
        // Back-button cancel, the link button and the no-thanks button all go through this
        // listener, which removes the managed dialog.
        dialog.setOnCancelListener(onCancel);

        final Button button = (Button) dialog.findViewById(IdRes.sso_ib_link);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is removed before the subscription flow is launched.
                onCancel.onCancel(dialog);
                ContractSubscriber.launch();
            }
        });
        // The link stays hidden until its label text arrives.
        button.setVisibility(View.GONE);

        // The label text is fetched asynchronously and applied on the UI thread, because Android
        // views may only be changed there. A missing or empty text is logged and keeps the button
        // hidden.
        Control.getInstance().requestTexts(new MapCallback() {
            @Override
            public void onResult(final Map<String, String> map) {
                AppState.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        String disclaimer = map.get("COMPLETE_IB_APPLICATION");
                        if (Logger.isNotEmpty((CharSequence) disclaimer)) {
                            button.setVisibility(View.VISIBLE);
                            button.setText(disclaimer);
                        } else {
                            Logger.logError("PendingAccountAdapter: failed to get disclaimer text for key=" + "COMPLETE_IB_APPLICATION");
                            button.setVisibility(View.GONE);
                        }
                    }
                });

            }

        });

        final Button closeButton = (Button) dialog.findViewById(IdRes.button_no_thanks);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel.onCancel(dialog);
            }
        });
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // Once shown, a dialog whose decor spans the full display width is narrowed to 90
                // percent: on a 1080-pixel-wide display the width becomes 972. Narrower dialogs
                // keep their width.
                if (ViewUtils.getDisplayMetrics().widthPixels == dialog.getWindow().getDecorView().getMeasuredWidth()) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    // Copying the current attributes first leaves everything except the width
                    // unchanged.
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = (int) (ViewUtils.getDisplayMetrics().widthPixels * 0.9f);
                    dialog.getWindow().setAttributes(lp);
                }
            }
        });
        return dialog;
    }

    public static Dialog createPaperAccountDisclaimerDialog(final Activity activity, final Runnable onCancel,
                                                            Runnable onAccept) {

        Runnable accept = new Runnable() {
            @Override
            public void run() {
                // Accepting the disclaimer sets a forced reconnect, then posts onAccept to the UI
                // thread.
                Control.getInstance().setForceReconnect(true);
                activity.runOnUiThread(onAccept);
            }
        };
        // Uses dialog id 93 and hides the cancel button, so onCancel runs only when the dialog is
        // cancelled, for example with back. The extra arguments wrap the text in html tags and
        // paragraph breaks for fromHtml.
        return createConfirmDialog(activity, accept, onCancel, false, 93, StringResources.formatString(StringRes.PAPER_ACCOUNT_DISCLAIMER_TEXT, "<html>", "<br/><br/>", "</html>"), StringResources.getString(StringRes.WARNING), LayoutRes.paper_account_disclaimer_dlg);
    }

    public static Dialog createPaperTradingPreviewDialog(final Activity activity, final Runnable onAccept, final Runnable onCancel, boolean continueVisible, final int dialogId) {
        Runnable accept = new Runnable() {
            @Override
            public void run() {
                UserSettings settings = UserPersistentStorage.getInstance();
                // Without user settings, accepting only closes the dialog: the notice is not
                // recorded and onAccept is not run.
                if (settings != null) {
                    settings.setPreviewNoticeAccepted(true);
                    onAccept.run();
                }
            }
        };
        // The extra arguments wrap the message in html tags and insert paragraph breaks for
        // fromHtml.
        return createConfirmDialog(activity, accept, onCancel, continueVisible, dialogId, StringResources.formatString(StringRes.PAPER_TRADING_ACCOUNT_NO_LONGER_OPERATING_IN_PREVIEW_MODE, "<html>", "<br/><br/>", "<br/><br/>", "<br/><br/>", "</html>"), StringResources.getString(StringRes.WARNING), LayoutRes.paper_account_no_longer_preview_dlg);
    }

    public static Dialog createConfirmDialog(final Activity activity, final Runnable onOk,
                                             final Runnable onCancel, boolean continueVisible, final int dialogId,
                                             String message, String title, int viewLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflating with the builder's context gives the custom view the dialog's theme.
        final View customView = LayoutInflater.from(builder.getContext()).inflate(viewLayout, null);
        // The dialog is cancelable, so back cancels it; an onCancel listener is attached below
        // only when one is given.
        AlertDialog alertDialog = builder.setView(customView).setTitle(title).setCancelable(true).create();

        if (onCancel != null) {
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancel.run();
                }
            });
        }

        Button ok = (Button) customView.findViewById(IdRes.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK removes the managed dialog by id, then runs onOk.
                activity.removeDialog(dialogId);
                onOk.run();
            }
        });

        Button cancel = (Button) customView.findViewById(IdRes.btn_cancel);
        // continueVisible decides whether the second button is shown at all; when it is hidden,
        // the only exit besides OK is cancelling.
        if (continueVisible) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.removeDialog(dialogId);
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        TextView label = (TextView) customView.findViewById(IdRes.label);
        // The message is rendered as html, so any tags in it format the label.
        label.setText(ViewUtils.fromHtml(message));
        return alertDialog;
    }

    public static Dialog createNotClientDialog(final Activity activity, final Runnable onStartTrial, final int dialogId) {
        // An anonymous BaseDialog subclass uses a layout with a green action button and a close
        // button, and overrides setButton to wire both of them.
        final BaseDialog dlg = new BaseDialog(activity, dialogId, false, false, StringResources.getString(StringRes.NOT_CLIENT_YET)) {
            @Override
            protected int getLayoutId() {
                return LayoutRes.suppressible_dlg_with_close_and_green_button;
            }

            @Override
            public void setButton(String btnText, final Runnable runnable) {
                Button btn = (Button) getContentView().findViewById(IdRes.green_button_id);
                btn.setText(btnText);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null runnable leaves the green button doing nothing.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });

                btn = (Button) getContentView().findViewById(IdRes.close_button_id);
                btn.setText(StringResources.getString(StringRes.NOT_NOW));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not now dismisses the dialog directly instead of going through
                        // removeDialog.
                        dismiss();
                    }
                });
            }
        };

        final Runnable dismissAction = new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(dialogId);
            }
        };

        // The base cancel action is cleared; cancelling is handled by the listener below, which
        // removes the dialog by id.
        dlg.setCancelAction((Runnable) null);
        dlg.setMessage(MessageLookup.substitute(StringResources.getString(StringRes.IMMEDIATE_ACCESS_TO_IB), new String[]{"${mobileTws}"}));
        dlg.setButton(StringResources.getString(StringRes.START_FREE_TRIAL), onStartTrial);
        dlg.setCancelable(true);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAction.run();
            }
        });

        return dlg;
    }

    public static Dialog createCompleteApplicationDialog(final Activity activity) {
        final Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                ContractSubscriber.launch();
            }
        };
        // Fixed id 101; the subclass only changes the layout, and both buttons are wired by hand
        // below rather than through setButton.
        final BaseDialog dialog = new BaseDialog(activity, 101, false, false, StringResources.getString(StringRes.COMPLETE_YOUR_APPLICATION)) {
            @Override
            protected int getLayoutId() {
                return LayoutRes.suppressible_dlg_with_close_and_green_button;
            }

        };
        dialog.setIcon(null);
        dialog.setCancelable(true);
        dialog.setSecondaryText(StringResources.getString(StringRes.COMPLETE_APPLICATION_EXTRA));
        dialog.setMessage(StringResources.getString(StringRes.READY_TRADING));
        Button btn = (Button) dialog.getContentView().findViewById(IdRes.green_button_id);
        btn.setText(StringResources.getString(StringRes.COMPLETE_APPLICATION));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        btn = (Button) dialog.getContentView().findViewById(IdRes.close_button_id);
        btn.setText(StringResources.getString(StringRes.NOT_NOW));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Adds right-hand padding to the icon, using the standard inset dimension.
        dialog.getContentView().findViewById(IdRes.icon).setPadding(0, 0, StringResources.getDimensionPixels(AppResources.ResourceIds.standart_inset), 0);
        // Any dismissal, whether by Not now or otherwise, continues the post-login flow, but only
        // while the session is logged in.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Control control = Control.getInstance();
                if (control.isLoggedIn()) {
                    // The scanner is marked ready before moving on to the next dialog or screen.
                    control.setScannerReady(true);
                    openNextDialog(activity);
                }
            }
        });
        return dialog;
    }

    public static Dialog createNavMenuHintDialog(final Activity activity) {
        String title = StringResources.getString(StringRes.NAVMENU_HINT_TITLE);
        String message = StringResources.getString(StringRes.NAVMENU_HINT_MESSAGE);
        Drawable icon = StringResources.getDrawable(IconResources.swipeedge);
        String btnText = StringResources.getString(StringRes.NAVMENU_HINT_BUTTONTEXT);
        // The hint enters with a slide-in animation loaded for this activity.
        NavMenuHintDialog dlg = new NavMenuHintDialog(activity, title, message, btnText, icon, null, null);
        dlg.setEnterAnimation(AnimationUtils.loadAnimation(activity, AnimRes.slide_right_in_navmenu_hint));
        return dlg;
    }

    private static void openNextDialog(final Activity activity) {
        if (shouldShowPendingAccount(activity)) {
            // The shown flag is saved before showDialog(107), so the pending-account dialog
            // appears at most once.
            AppPersistentSettings.instance.setPendingAccountDialogShown(true);
            activity.showDialog(107);
        } else {
            // Otherwise navigation continues to the next screen with the activity's current
            // intent.
            Navigation.instance.openNextScreen(activity, activity.getIntent());
        }
    }

    public static boolean shouldShowPendingAccount(Activity closedActivity) {
        // Compares exact classes, so a subclass of the login activity does not count as the login
        // activity.
        boolean justClosedLoginActivity = closedActivity.getClass().equals(ServiceLocator.getActivityClassProvider().getLoginActivity());
        boolean dlgWasPrevouslyShown = AppPersistentSettings.instance.wasPendingAccountDialogShown();
        boolean portfolioAccessEnabled = Control.getInstance().getReadOnlyState().isPortfolioAccessEnabled();
        boolean marketDataAccessEnabled = Control.getInstance().getPortfolioCache().isMarketDataEnabled();
        boolean turnOffPendingDlg = Logger.stringsEqual("FALSE", Boolean.toString(true));
        // True only when the login activity has just closed, the dialog was not shown before,
        // turnOffPendingDlg is false, and portfolio access or market data is enabled.
        return justClosedLoginActivity && !dlgWasPrevouslyShown && !turnOffPendingDlg && (portfolioAccessEnabled || marketDataAccessEnabled);
    }

}
