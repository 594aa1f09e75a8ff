/*
 * Hosts the enable-user flow. onInit sets the title according to whether the app is already
 * activated, then defers to the base activity, whose createController request is answered with a
 * new IbKeyEnableUserController.
 */
package atws.activity.ibkey.enableuser;

import AlvoVik.IbKeyClient;

import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyPlatformAccessor;
import atws.shared.services.ServiceLocator;

/**
 * Activity hosting the enable user flow.
 */
public class IbKeyEnableUserActivity extends IbKeyBaseActivity {

    @Override
    protected IbKeyFragmentController createController(Bundle state, IbKeyBaseActivity activity, int containerId) {
        return createFragment(state, activity, containerId);
    }

     @Override
    protected void onInit(Bundle savedInstanceState) {
         // Title depends on whether the app has already been activated
         IbKeyPlatformAccessor accessor = new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext());
         // The title is chosen and set before super.onInit runs.
         boolean hasValidConfig = IbKeyClient.readAppActivatedPref(IbKeyModelBase.isDeviceReady(), accessor);
         setTitle(hasValidConfig ? R.string.ADD_USER : R.string.IBKEY_ENABLE_USER);
        super.onInit(savedInstanceState);
    }
     
    /**
     * Protected factory for the flow controller, so a subclass can supply a different controller.
     */
    protected IbKeyEnableUserController createFragment(Bundle state, IbKeyBaseActivity activity, int containerId) {
        return new IbKeyEnableUserController(state, activity, containerId);
    }
}
