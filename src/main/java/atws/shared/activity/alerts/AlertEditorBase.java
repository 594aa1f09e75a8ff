/*
 * Manages loading, saving and the condition-type choice for one alert in an editor screen, sharing
 * state with the host activity through the AlertsEditor base. A detail request goes through the
 * subclass's AlertController, and alertListener stores the returned alert and hands it to
 * applyAlert on a later pass. Saving goes through changeRequest: on success either
 * handleSavedAlert runs, or DeferredAction finishes or refreshes the editor and then runs the
 * caller's onDone. Adding a condition opens ConditionTypeDialog, or goes straight to the contract
 * type in simplified mode, and then starts the condition activity for a result.
 */
package atws.shared.activity.alerts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import utils.Logger;
import utils.MessageBuilder;

import atws.shared.R;
import atws.shared.activity.base.BaseActivity;
import atws.shared.services.ServiceLocator;
import atws.shared.i18n.Strings;

import alert.AlertChangeCallback;
import alert.AlertChangeRequest;
import alert.AlertController;
import conditions.ConditionData;
import conditions.ConditionType;
import alert.ConditionUtils;

import java.util.Arrays;
import java.util.List;

public abstract class AlertEditorBase extends AlertsEditor {

    /**
     * A snapshot of the panel state (built alert, per-editor selection flags, selected condition
     * rows) taken by loadFromPanel and dropped by clearDetails; each stays null until a snapshot
     * is taken.
     */
    private ConditionData details;
    private boolean[] conditionFlags;
    private List<Integer> conditionIds;

    /**
     * Id of the alert being edited; when it is null, requestDetails does nothing.
     */
    private Long alertId;
    private ConditionData alert;

    /**
     * Shared callback for detail requests, which requestDetails passes to the controller; callers
     * can also reach it through getAlertListener.
     */
    private final AlertChangeCallback alertListener = new AlertChangeCallback() {
        @Override
        public void onSuccess() {
            ConditionData alert = getController().getAlert();
            // A response whose alert has no id is ignored, and the progress dialog stays open.
            if (alert.getId() != null) {
                // The stored instance is kept when the new one is sameAs it, so applyAlert gets
                // the object the editor already holds.
                if (AlertEditorBase.this.alert == null || !AlertEditorBase.this.alert.sameAs(alert)) {
                    AlertEditorBase.this.alert = alert;
                }
                dismissDialog(progressDialog());
                // Applying is queued through postAction instead of run inline, so the view update
                // happens after the dialog dismissal and outside the callback.
                postAction(new Runnable() {
                    @Override
                    public void run() {
                        applyAlert(AlertEditorBase.this.alert);
                    }
                });
            }
        }

        @Override
        public void onFailure() {
            // Example log text: for alertId 42 the prefix reads "[alertId=42]"; a null id prints
            // as "[alertId=null]".
            Logger.error(MessageBuilder.concat("[alertId=", String.valueOf(alertId) + "]", getController().getErrorMessage()));
            dismissDialog(progressDialog());
            errorReporter().report("Details are not loaded: " + getController().getErrorMessage(), host().errorContext);
        }
    };

    /**
     * Scheduled after a save without isNew, or after a cancelled change, to finish or refresh the
     * editor.
     */
    protected DeferredAction deferredAction = new DeferredAction();
    private ConditionTypeDialog conditionTypeDialog = new ConditionTypeDialog();
    protected final AlertChangeRequest changeRequest = new AlertChangeRequest();
    /**
     * Field initializers run after super(activity), so host() is available here; getTitleResId is
     * called on the subclass before the subclass's own fields are set, so its result must not
     * depend on them.
     */
    private final BaseActivity.MessageDisplay messageDisplay = host().new MessageDisplay(getTitleResId());

    protected AlertEditorBase(BaseActivity<?> activity) {
        super(activity);
    }

    public abstract AlertController getController();

    public abstract void applyAlert(ConditionData alert);

    public abstract int getTitleResId();

    public abstract int getMessageResId();

    public abstract void updateView();

    public ConditionData getDetails() {
        return details;
    }

    public boolean[] getConditionFlags() {
        return conditionFlags;
    }

    public List<Integer> getConditionIds() {
        return conditionIds;
    }

    public ConditionData getAlert() {
        return alert;
    }

    public AlertChangeCallback getAlertListener() {
        return alertListener;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
    }

    public void setAlert(ConditionData alert) {
        this.alert = alert;
    }

    /**
     * The snapshot is cleared here, but DeferredAction.execute clears only the flags and ids.
     */
    public void clearDetails() {
        details = null;
        conditionFlags = null;
        conditionIds = null;
    }

    /**
     * The flags follow the panel's list order, so a restore must use a panel with the same
     * sections.
     */
    public void loadFromPanel(AlertPanel alertPanel) {
        details = alertPanel.buildAlert();
        conditionFlags = alertPanel.getConditionFlags();
        conditionIds = alertPanel.getConditionIds();
    }

    public void requestDetails() {
        // The request is skipped when no id is set or when the held alert already has a final
        // status per ConditionUtils; a missing alert always triggers a load.
        if (alertId != null && (alert == null || !ConditionUtils.isFinal(alert.getStatus()))) {
            // The dialog is shown before the request so that either alertListener branch can
            // dismiss it.
            progressDialog().show();
            getController().requestAlert(alertId, alertListener, true);
        }
    }

    public void cancelRequest() {
        getController().cancel();
    }

    /**
     * The callback reads its result back from changeRequest: getSavedAlert on success,
     * getFailureReason on failure.
     */
    public void changeAlert(boolean fValid, final ConditionData details, final boolean openAfter, final Boolean isNew, final Runnable onDone) {
        changeRequest.submit(fValid, details, new AlertChangeCallback() {
            //called once alert created or changed
            @Override
            public void onSuccess() {
                createAlert(openAfter, isNew, onDone);
            }

            //called on alert change failed
            @Override
            public void onFailure() {
                Logger.error(MessageBuilder.concat("Alert change failed:", changeRequest.getFailureReason()));
                showChangeError();
            }
        });
    }

    public void createAlert(final boolean openAfter, final Boolean isNew, final Runnable onDone) {
        if (Logger.isDebugEnabled()) Logger.debug("New alert creation success");

        // A non-null isNew sends the saved alert to handleSavedAlert; null defers to
        // DeferredAction, which finishes editing or refreshes the view.
        if (isNew != null) {
            handleSavedAlert(changeRequest.getSavedAlert(), isNew, openAfter, onDone);
        } else {
            deferredAction.setOpenAfter(openAfter);
            deferredAction.setOnDone(onDone);
            deferredAction.schedule();
        }
    }

    /**
     * Shows the failure reason under the subclass's message resource, through the MessageDisplay
     * built with the title resource.
     */
    protected void showChangeError() {
        String msg = changeRequest.getFailureReason();
        messageDisplay.show(Strings.get(getMessageResId()), msg);
    }

    @Override
    public void onChangeCancelled() {
        deferredAction.setOpenAfter(false);
        deferredAction.schedule();
    }

    /**
     * Simplified mode skips the type chooser and always opens the contract condition type.
     */
    public void showConditionTypeDialog(String logicBind) {
        if (ServiceLocator.getAppController().isSimplifiedMode()) {
            startConditionActivity(ConditionType.CONTRACT, logicBind);
        } else {
            // Setting the bind also shows the dialog, so this call opens it.
            conditionTypeDialog.setLogicBind(logicBind);
        }
    }

    private class ConditionTypeDialog extends BaseActivity.DialogBase {
        /**
         * Logic-bind code passed to the condition activity; it stays "n" until setLogicBind is
         * called.
         */
        private String logicBind = "n";

        public ConditionTypeDialog() {
            // Qualified super call: DialogBase is an inner class of BaseActivity, so it needs the
            // host activity as its enclosing instance.
            AlertEditorBase.this.host().super();
        }

        public void setLogicBind(String logicBind) {
            this.logicBind = logicBind;
            show();
        }

        @Override
        protected Dialog createDialog() {
            AlertDialog dialog = null;
            // With no live activity no builder is made, and null is returned.
            if (AlertEditorBase.this.activity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlertEditorBase.this.activity());
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        AlertEditorBase.this.dismissDialog(ConditionTypeDialog.this);
                    }
                });

                final ArrayAdapter<ConditionType> adapter = new ArrayAdapter<ConditionType>(AlertEditorBase.this.activity(),
                        R.layout.simple_list_item_custom, Arrays.asList(ConditionType.all()));
                // A checked item of -1 leaves no type preselected; a tap starts the condition
                // activity for the tapped type and then dismisses the dialog.
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConditionType item = adapter.getItem(i);
                        AlertEditorBase.this.startConditionActivity(item, ConditionTypeDialog.this.logicBind);
                        AlertEditorBase.this.dismissDialog(ConditionTypeDialog.this);
                    }
                });
                builder.setTitle(Strings.get(R.string.CONDITION_TYPE));
                dialog = builder.create();
            }
            return dialog;
        }
    }

    /**
     * Does nothing when the activity is gone; otherwise it passes the type id and bind as extras
     * and starts with request code 1.
     */
    private void startConditionActivity(ConditionType type, String logicBind) {
        if (activity() != null) {
            final Intent intent = createConditionIntent();
            intent.putExtra("CONDITION_TYPE", type.id());
            intent.putExtra("LOGIC_BIND", logicBind);
            startForResult(intent, 1);
        }
    }

    /**
     * Overridable hook that resolves the condition screen through the activity class provider.
     */
    protected Intent createConditionIntent() {
        return new Intent(activity(), ServiceLocator.getActivityClassProvider().getConditionActivity());
    }

    /**
     * Overridable hook for the launch itself, which the default sends to the current activity.
     */
    protected void startForResult(final Intent intent, final int requestCode) {
        activity().startActivityForResult(intent, requestCode);
    }

    /**
     * Runs through the host's ItemLoader; openAfter and onDone are set just before schedule.
     */
    private class DeferredAction extends BaseActivity.ItemLoader {
        Runnable onDone;
        boolean openAfter;

        private void setOpenAfter(boolean openAfter) {
            this.openAfter = openAfter;
        }

        private void setOnDone(Runnable onDone) {
            this.onDone = onDone;
        }

        public DeferredAction() {
            AlertEditorBase.this.host().super();
        }

        @Override
        public void execute() {
            // The stale selection flags and row ids are dropped so a later restore cannot reapply
            // them; details is kept.
            AlertEditorBase.this.conditionFlags = null;
            AlertEditorBase.this.conditionIds = null;
            if (AlertEditorBase.this.activity() != null) {
                if (openAfter) {
                    AlertEditorBase.this.finishEditing();
                } else {
                    AlertEditorBase.this.updateView();
                }
                // onDone runs at most once per set and is then cleared; when the activity is gone
                // it is neither run nor cleared.
                if (onDone != null) {
                    onDone.run();
                    onDone = null;
                }
            }
        }
    }

}
