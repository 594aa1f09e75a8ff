package atws.activity.ibkey.enableuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;

/**
 * Recovers IB Key after this phone lost its local data. With fallback set, enabling a user opens
 * when the recovery is given up.
 */
public class IbKeyRecoveryActivity extends IbKeyBaseActivity {

    /**
     * The intent that opens the recovery (the drawer's entry).
     */
    public static Intent launch(Context context, boolean isFallback) {
        return new Intent(context, IbKeyRecoveryActivity.class).putExtras(IbKeyRecoveryController.createFallbackArgs(isFallback));
    }

    /**
     * Opens the recovery from an IB Key screen.
     */
    public static void launch(Activity activity, boolean isFallback) {
        start(activity, isFallback);
    }

    public static void startRecovery(Context context, boolean isFallback) {
        start(context, isFallback);
    }

    public static void start(Context context, boolean isFallback) {
        context.startActivity(launch(context, isFallback));
    }

    /**
     * The login options' name of start.
     */
    public static void b(Context context, boolean isFallback) {
        start(context, isFallback);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setTitle(R.string.IBKEY_RECOVERY);
        super.onInit(savedInstanceState);
    }

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new IbKeyLocalDataRecoveryController(savedInstanceState, activity, containerId, getIntent().getExtras());
    }
}
