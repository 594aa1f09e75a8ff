package atws.activity.ibkey.enableuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;

/**
 * Recovers IB Key after this phone's id changed. With fallback set, enabling a user opens when the
 * recovery is given up.
 */
public class IbKeyUuidRecoveryActivity extends IbKeyBaseActivity {

    public static void launch(Context context, boolean isFallback) {
        context.startActivity(new Intent(context, IbKeyUuidRecoveryActivity.class).putExtras(IbKeyRecoveryController.createFallbackArgs(isFallback)));
    }

    public static void start(Context context, boolean isFallback) {
        launch(context, isFallback);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setTitle(R.string.IBKEY_RECOVERY);
        super.onInit(savedInstanceState);
    }

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new IbKeyUuidRecoveryController(savedInstanceState, activity, containerId, getIntent().getExtras());
    }
}
