package atws.activity.ibkey.migrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;

/**
 * Moves the activation of the standalone IB Key app into this app (MigrateController).
 */
public class IbKeyMigrateActivity extends IbKeyBaseActivity {

    public static Intent launch(Context context, MigrateRequest.Kind kind) {
        return new Intent(context, IbKeyMigrateActivity.class).putExtra(MigrateController.MODE, kind.mode());
    }

    public static void start(Context context, MigrateController.MigrateMode mode) {
        context.startActivity(new Intent(context, IbKeyMigrateActivity.class).putExtra(MigrateController.MODE, mode));
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setTitle(R.string.IBKEY_MIGRATE);
        super.onInit(savedInstanceState);
    }

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new MigrateController(savedInstanceState, activity, containerId, getIntent().getExtras());
    }
}
