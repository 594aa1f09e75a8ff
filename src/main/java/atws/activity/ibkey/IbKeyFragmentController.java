package atws.activity.ibkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import utils.AppLogger;

import atws.activity.ibkey.debitcard.IbKeyBasePinFragment;
import atws.activity.ibkey.debitcard.IbKeySimplePinFragment;
import atws.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity;
import atws.app.R;
import atws.ibkey.IbKeyErrorInfo;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;

import com.connection.util.Function;

/**
 * Drives the fragments of an IB Key screen in the activity's container: the steps it shows (a step
 * shown with an id is a back stack entry named by that id, so getState is the id on top), PIN
 * prompts, alerts, a confirmation dialog and the progress while a request runs. Its model is kept
 * in the registry under a key the screen saves, so a recreated screen finds the model (and a
 * result that came meanwhile) again.
 */
public abstract class IbKeyFragmentController<M extends IbKeyModelBase> implements IbKeyAlertFragment.IbKeyAlertListener {

    private static final IbKeyModelRegistry s_registry = new IbKeyModelRegistry();

    protected final AppLogger log = new AppLogger("IbKey " + getClass().getSimpleName() + ":");
    protected final AppLogger logger = log;

    private final IbKeyBaseActivity m_activity;
    private final int m_containerId;
    private final Bundle m_arguments;
    private String m_modelKey;
    private M m_model;
    private ProgressDialog m_progress;

    protected IbKeyFragmentController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        this(savedInstanceState, activity, containerId, null);
    }

    protected IbKeyFragmentController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId, Bundle arguments) {
        m_activity = activity;
        m_containerId = containerId;
        m_arguments = arguments;
        m_modelKey = savedInstanceState != null ? savedInstanceState.getString("IbKeyFragmentController.model") : null;
        if (m_modelKey == null && getModelTag() != null) {
            m_modelKey = s_registry.newKey(getModelTag());
        }
        if (savedInstanceState != null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof IbKeyAlertFragment) {
                    ((IbKeyAlertFragment) fragment).setListener(this);
                } else if (fragment instanceof IbKeyBasePinFragment) {
                    bindPinFragment((IbKeyBasePinFragment) fragment);
                }
            }
        }
    }

    /**
     * The model's type: the registered id of its class (null: the screen has no model).
     */
    protected String getModelTag() {
        return getTag();
    }

    protected String getTag() {
        return null;
    }

    /**
     * The model of the screen, made on first use.
     */
    protected M getModel() {
        if (m_model == null && m_modelKey != null) {
            m_model = (M) createModel();
        }
        return m_model;
    }

    protected IbKeyModelBase createModel() {
        return s_registry.findModel(m_modelKey);
    }

    protected M getCurrentModel() {
        return getModel();
    }

    protected void setModel(M model) {
        m_model = model;
    }

    protected void attachModel(M model) {
        setModel(model);
    }

    /**
     * Lets the function prepare the model (set this as its listener) before a request.
     */
    protected <T> T prepareModel(T model, Function<T, Boolean> preparation) {
        if (model != null) {
            preparation.apply(model);
        }
        return model;
    }

    protected <T> T processModel(T model, Function<T, Boolean> preparation) {
        return prepareModel(model, preparation);
    }

    public String getModelKey() {
        return m_modelKey;
    }

    protected String getAccountId() {
        return getModelKey();
    }

    /**
     * A fresh start of the IB Key screens: the models kept for earlier screens are forgotten.
     */
    public static void reset(Activity activity) {
        s_registry.clear();
    }

    /**
     * At the login screen: when the phone's id changed, the IB Key recovery opens first. True when
     * it opened.
     */
    public static boolean checkAndLaunch(Activity activity) {
        if (!AppPersistentSettings.instance.ibKeyUuidRecoveryPending()) {
            return false;
        }
        IbKeyUuidRecoveryActivity.start(activity, false);
        return true;
    }

    public static IbKeyModelRegistry getModelRegistry() {
        return s_registry;
    }

    protected IbKeyModelRegistry getModels() {
        return s_registry;
    }

    protected IbKeyModelRegistry getModelProvider() {
        return s_registry;
    }

    /**
     * Called while the screen shows: the model reports to this controller.
     */
    protected void addModelListener() {
        registerListener();
    }

    protected void removeModelListener() {
        unregisterListener();
    }

    protected void registerListener() {
    }

    protected void unregisterListener() {
    }

    public IbKeyBaseActivity getActivity() {
        return m_activity;
    }

    public IbKeyBaseActivity getBaseFragment() {
        return m_activity;
    }

    protected FragmentManager getFragmentManager() {
        return m_activity.getSupportFragmentManager();
    }

    protected int getContainerId() {
        return m_containerId;
    }

    /**
     * What the screen was started with.
     */
    protected Bundle getArguments() {
        return m_arguments;
    }

    protected Bundle getExtras() {
        return m_arguments != null ? m_arguments : new Bundle();
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public void onResume() {
        if (getModel() != null) {
            addModelListener();
        }
    }

    public void onPause() {
        if (getModel() != null) {
            removeModelListener();
        }
    }

    /**
     * The screen is closed for good: its model goes.
     */
    protected void onDestroy() {
        hideProgress();
        if (m_modelKey != null) {
            s_registry.removeModel(m_modelKey);
        }
    }

    public void onSaveState(Bundle outState) {
        saveState(outState);
    }

    protected void saveState(Bundle outState) {
        outState.putString("IbKeyFragmentController.model", m_modelKey);
    }

    /**
     * True when the back key was taken: a shown step goes back to the one before.
     */
    public boolean onBackPressed() {
        return handleBack();
    }

    public boolean handleBack() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The id of the step on top (an alert, a PIN prompt), 0 when none.
     */
    protected int getState() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        String name = count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : null;
        try {
            return name != null ? Integer.parseInt(name) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected int getRequestCode() {
        return getState();
    }

    protected int showFragment(Fragment fragment, String tag) {
        return showFragment(fragment, tag, true, tag);
    }

    /**
     * Puts the fragment in the container; returns the back stack entry's id (-1 without one).
     */
    protected int showFragment(Fragment fragment, String tag, boolean addToBackStack, String backStackName) {
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(m_containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        return transaction.commit();
    }

    protected int showAlert(int id, String title, String content, int image, int positiveRes, int negativeRes) {
        return showAlert(id, true, title, content, image, positiveRes, negativeRes);
    }

    protected int showAlert(int id, boolean addToBackStack, String title, String content, int image, int positiveRes, int negativeRes) {
        IbKeyAlertFragment alert = IbKeyAlertFragment.newInstance(id, 0, title, content, image, positiveRes, negativeRes);
        alert.setListener(this);
        return showFragment(alert, "alert" + id, addToBackStack, String.valueOf(id));
    }

    protected int showErrorAlert(IbKeyErrorInfo error, int id, boolean addToBackStack) {
        return showAlert(id, addToBackStack, StringResources.getString(R.string.IBKEY_ERROR_TITLE), error.getMessage(), IbKeyAlertFragment.errorImage(), R.string.OK, 0);
    }

    protected int showErrorAlert(IbKeyErrorInfo error, int id, String title, int positiveRes, int negativeRes) {
        return showAlert(id, true, title, error.getMessage(), IbKeyAlertFragment.errorImage(), positiveRes, negativeRes);
    }

    protected int showResultFragment(IbKeyErrorInfo error, int id, boolean addToBackStack) {
        return showErrorAlert(error, id, addToBackStack);
    }

    @Override
    public void onPositive(int alertId) {
        onAlertAction(alertId);
    }

    @Override
    public void onNegative(int alertId) {
        onDialogAction(alertId);
    }

    protected void onAlertAction(int alertId) {
        m_activity.onBackPressed();
    }

    protected void onDialogAction(int alertId) {
        m_activity.onBackPressed();
    }

    protected int requestPin(int id, boolean addToBackStack, int titleRes, int submitRes, boolean hideKeyboard, String tag) {
        return showPinPrompt(id, addToBackStack, titleRes, 0, submitRes, hideKeyboard, tag);
    }

    protected int showPinPrompt(int id, boolean addToBackStack, int titleRes, int submitRes, boolean hideKeyboard, String tag) {
        return showPinPrompt(id, addToBackStack, titleRes, 0, submitRes, hideKeyboard, tag);
    }

    /**
     * Shows the PIN prompt of the request id; the PIN entered comes to onPinEntered with the id.
     */
    protected int showPinPrompt(int id, boolean addToBackStack, int titleRes, int messageRes, int submitRes, boolean hideKeyboard, String tag) {
        IbKeyBasePinFragment fragment = messageRes != 0 ? createPinFragment(id, titleRes, messageRes, submitRes) : createPinFragment(id, titleRes, submitRes, 0);
        fragment.getArguments().putInt("IbKeyFragmentController.pinId", id);
        bindPinFragment(fragment);
        int backStackId = showFragment(fragment, tag != null ? tag : "pin" + id, addToBackStack, String.valueOf(id));
        fragment.getArguments().putInt("IbKeyFragmentController.pinBackStackId", backStackId);
        return backStackId;
    }

    private void bindPinFragment(final IbKeyBasePinFragment fragment) {
        fragment.setCallback(new IbKeyBasePinFragment.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                Bundle args = fragment.getArguments();
                IbKeyFragmentController.this.onPinEntered(args.getInt("IbKeyFragmentController.pinId"), args.getInt("IbKeyFragmentController.pinBackStackId", -1), pin);
            }
        });
    }

    protected IbKeyBasePinFragment createPinFragment(int id, int titleRes, int submitRes, int buttonBackgroundRes) {
        return IbKeySimplePinFragment.create(id, titleRes, submitRes);
    }

    protected void onPinEntered(int id, int backStackId, String pin) {
    }

    /**
     * Asks for a confirmation; the answer comes to onDialogClick, a dialog closed otherwise to
     * onDialogCancel and onDialogDismiss.
     */
    protected void showConfirmDialog(String title, String message, String positive, String negative) {
        final boolean[] clicked = new boolean[1];
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[0] = true;
                onDialogClick(0, dialog, which);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(m_activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onClick).setNegativeButton(negative, onClick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clicked[0] = true;
                        onDialogCancel(0, dialog);
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!clicked[0]) {
                    onDialogDismiss(0, dialog);
                }
            }
        });
        dialog.show();
    }

    public void onDialogClick(int messageId, DialogInterface dialog, int button) {
    }

    public void onDialogDismiss(int messageId, DialogInterface dialog) {
    }

    public void onDialogCancel(int messageId, DialogInterface dialog) {
    }

    /**
     * Shows the progress while a request runs; false when one already runs.
     */
    protected boolean showProgress() {
        if (m_progress != null) {
            return false;
        }
        m_progress = new ProgressDialog(m_activity);
        m_progress.setMessage(StringResources.getString(R.string.IBKEY_PLEASE_WAIT));
        m_progress.setCancelable(false);
        m_progress.show();
        return true;
    }

    protected boolean startProgress() {
        return showProgress();
    }

    protected void hideProgress() {
        if (m_progress != null) {
            m_progress.dismiss();
            m_progress = null;
        }
    }

    protected boolean isIdle() {
        return m_progress == null;
    }

    protected boolean isNotInProgress() {
        return isIdle();
    }

    protected boolean isDisabling() {
        return !isIdle();
    }

    public void goBack(int progressHandlerId) {
        m_activity.onBackPressed();
    }

    public void onProgressCancelled(int progressHandlerId) {
    }
}
