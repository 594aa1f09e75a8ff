/*
 * Keeps the locally stored fxp and pfxo preferences in line with the outcome of a capability
 * change request. onMessage wraps the server's features message in a CapabilityResult, and onError
 * logs the failure, may show it, and passes null instead. handleResult then applies the result, on
 * the UI thread followed by onSettingsChanged when an activity is available, or directly
 * otherwise. Subclasses supply that activity and the change notification.
 */
package atws.shared.activity.config;

import android.app.Activity;

import atws.shared.AppResources.StringRes;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import capability.CapabilityConfig;
import capability.CapabilityResult;

import messages.FeaturesMessage;

import utils.Logger;

/**
 * Callback for a capability change request; sets local preferences
 * depending on the response.
 */
public abstract class CapabilityChangeRequest extends callback.ResponseCallback implements callback.NamedCallback {

    /**
     * The config that was sent; only the flags it carries (fxp, pfxo) are written back locally.
     */
    private final CapabilityConfig config;
    private final String requestName;
    /**
     * When false, a failure is only logged and no error is shown to the user.
     */
    private final boolean reportErrors;

    public CapabilityChangeRequest(CapabilityConfig config) {
        // The default empty name appears in the failure warning as ''.
        this(config, "");
    }

    public CapabilityChangeRequest(CapabilityConfig config, String requestName) {
        this(config, requestName, true);
    }

    public CapabilityChangeRequest(CapabilityConfig config, String requestName, boolean reportErrors) {
        this.config = config;
        this.requestName = requestName;
        this.reportErrors = reportErrors;
    }

    @Override
    public String getCapabilityName() {
        return "changeable.capability.config";
    }

    @Override
    protected void onMessage(FeaturesMessage response) {
        handleResult(new CapabilityResult(response));
    }

    @Override
    protected void onError(String errorText) {
        Logger.warn("Failed to request '" + requestName + "': " + (Logger
                .isNotEmpty(errorText) ? errorText : " No details"));
        if (reportErrors) {
            // An empty error text is replaced by the generic data-processing-failure string, so
            // the user always sees some message.
            ServiceLocator.showError(!Logger.isNotEmpty(errorText) ? StringResources.getString(StringRes.DATA_PROCESSING_FAILURE) : errorText);
        }
        // no result: the local settings are toggled back
        handleResult(null);
    }

    /**
     * Without an activity the result is applied on the calling thread and onSettingsChanged is not
     * called; with one, both run together in a single UI-thread task.
     */
    private void handleResult(final CapabilityResult result) {
        Activity activity = getActivity();
        if (activity == null) {
            applyResult(result);
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    applyResult(result);
                    onSettingsChanged();
                }
            });
        }
    }

    private void applyResult(CapabilityResult result) {
        applyCapability(result);
        saveFxpSetting(result);
        savePfxoSetting(result);
    }

    private void applyCapability(CapabilityResult result) {
        if (!config.isEnabled()) {
            return;
        }
    }

    private void saveFxpSetting(CapabilityResult result) {
        if (config.hasFxp()) {
            // The server's value is stored only when the response itself carries fxp; a null
            // result or a response without fxp flips the stored flag instead. Only the
            // server-value path refreshes the activity services.
            if (result != null && result.getConfig().hasFxp()) {
                AppPersistentSettings.instance.setFxp(result.getConfig().getValue("fxp"));
                ServiceLocator.getActivityServices().refresh();
            } else {
                AppPersistentSettings.instance.setFxp(!AppPersistentSettings.instance.isFxpEnabled());
            }
        }
    }

    private void savePfxoSetting(CapabilityResult result) {
        if (config.hasPfxo()) {
            // Same rule as for fxp, but no services refresh follows in either branch.
            if (result != null && result.getConfig().hasPfxo()) {
                AppPersistentSettings.instance.setPfxo(result.getConfig().getValue("pfxo"));
            } else {
                AppPersistentSettings.instance.setPfxo(!AppPersistentSettings.instance.isPfxoEnabled());
            }
        }
    }

    protected abstract Activity getActivity();

    protected abstract void onSettingsChanged();
}
