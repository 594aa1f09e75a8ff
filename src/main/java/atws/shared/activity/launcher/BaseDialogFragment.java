/*
 * Wraps the DialogFragment lifecycle so subclasses put their work in the protected *Guarded hooks.
 * Those hooks run only when isAllowedToShow() reports that the app has started and, for the view
 * callbacks, when the host activity is not destroyed. The framework callbacks are final, so a
 * subclass cannot skip the checks, and blocked calls are logged instead. onCreate and onCreateView
 * catch every Throwable, while onViewCreated and onActivityResult do not. onAttach dismisses the
 * dialog at once if the app has not started, and resultPending drops a nested onActivityResult
 * call that arrives while another is still running.
 */
package atws.shared.activity.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.shared.util.ViewUtils;

/**
 * Base class for dialog fragments.
 * Guards the lifecycle callbacks while the app has not started yet or the activity is already destroyed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * True while onActivityResult runs; a call that arrives while it is set is logged and dropped.
     */
    private boolean resultPending;

    protected abstract String getLogTag();

    protected void onCreateGuarded(Bundle savedInstanceState) {
    }

    protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
    }

    protected void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    // Dialogs may only be shown once the app has started.
    protected boolean isAllowedToShow() {
        // Subclasses may override this; onCreate, onCreateView, onViewCreated, onActivityResult
        // and onAttach all consult it.
        return ViewUtils.isAppStarted();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate runs even when the hook is skipped, so the framework setup of the
            // fragment still completes.
            super.onCreate(savedInstanceState);

            if (isAllowedToShow()) {
                onCreateGuarded(savedInstanceState);
            } else {
                Log.w("aTws", getLogTag() + ":not allowed to create " + this);
            }
        } catch (Throwable e) {
            Log.e("aTws", getLogTag() + ":error in onCreate() on " + this + " : " + e, e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        try {
            boolean isActivityDestroyed = getActivity().isDestroyed();
            boolean allowedToShow = isAllowedToShow();
            // A blocked view still gets a plain empty View built from the activity rather than
            // null, so the framework has something to attach.
            if (!allowedToShow || isActivityDestroyed) {
                Log.w("aTws", getLogTag() + ":not allowed to onCreateView " + this +
                        "; allowedToShow=" + allowedToShow + "; activityDestroyed=" + isActivityDestroyed + "; Returning empty view!");
                result = new View(getActivity());
            } else {
                result = onCreateViewGuarded(inflater, container, savedInstanceState);
            }
        } catch (Throwable e) {
            // On any Throwable the result stays null, including when getActivity() is null or
            // onCreateViewGuarded fails.
            Logger.err("Error in onCreateView() on " + this + " : " + e, e);
        }

        return result;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isActivityDestroyed = getActivity().isDestroyed();
        boolean allowedToShow = isAllowedToShow();
        if (allowedToShow && !isActivityDestroyed) {
            // activity should be started and not destroyed

            onViewCreatedGuarded(view, savedInstanceState);
        } else {
            Log.w("aTws",
                    getLogTag() + String.format(":not allowed to create allowedToShow=%s, activityDestroyed=%s",
                            allowedToShow, isActivityDestroyed));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultPending) {
            Logger.err(getLogTag() + ":invalid onActivityResult() call - " +
                "children of BaseDialogFragment should override onActivityResultGuarded() only");
            return;
        }

        resultPending = true;
        if (isAllowedToShow()) {
            onActivityResultGuarded(requestCode, resultCode, data);
        } else {
            Log.e("aTws", getLogTag() + String.format(":ignored [requestCode=%s, resultCode=%s, data=%s] since app didn't start yet", requestCode, resultCode, data));
        }

        // The framework's own handling runs after the hook whether or not the hook was allowed,
        // and the flag is cleared only afterwards.
        super.onActivityResult(requestCode, resultCode, data);
        resultPending = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!isAllowedToShow()) {
            Log.e("aTws", getLogTag() + String.format(":dismissing %s since app didn't start yet", this));
            // Dismisses straight away when attached before the app has started; onAttach is not
            // final, so an override must call super to keep this.
            dismiss();
        }
    }
}
