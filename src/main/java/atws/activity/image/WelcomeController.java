/*
 * Drives the welcome screen. On resume it reads the device's activation, debit-card, recovery and
 * migration status and turns them into button flags for WelcomeFragment. It also acts as the
 * fragment's listener and starts the matching activity for each click. The three pending-action
 * booleans are refreshed in onResume and then decide where the register and badge clicks go, so
 * those clicks follow the state seen at the last resume.
 */
package atws.activity.image;

import AlvoVik.IbKeyClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyBaseController;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.ibkey.debitcard.IbKeyCardPreAuthActivity;
import atws.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity;
import atws.activity.ibkey.migrate.IbKeyMigrateActivity;
import atws.activity.ibkey.migrate.MigrateController;
import atws.ibkey.model.IbKeyInfo;
import atws.ibkey.model.IbKeyMigrator;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyPlatformAccessor;
import atws.ibkey.model.QueryModel;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;
import com.connection.util.Function;

class WelcomeController extends IbKeyBaseController implements WelcomeFragment.Listener {
    /**
     * Snapshot from the last onResume; both register handlers branch on these in the order UUID
     * recovery, migration, recovery.
     */
    private boolean ibKeyUuidRecover;
    private boolean ibKeyMigrate;
    private boolean ibKeyRecover;

    @Override
    protected void initFragment(Fragment fragment) {
        setupFragment((WelcomeFragment) fragment);
    }

    @Override
    protected IbKeyModelBase model() {
        return queryModel();
    }

    @Override
    protected Fragment createFragment() {
        return createWelcomeFragment();
    }

    private WelcomeActivity welcomeActivity() {
        return (WelcomeActivity) activity();
    }

    @Override
    protected String modelName() {
        return QueryModel.NAME;
    }

    protected QueryModel queryModel() {
        return modelRegistry().queryModel(modelKey());
    }

    @Override
    protected void onStart() {}

    @Override
    protected void onStop() {}

    WelcomeController(Bundle bundle, IbKeyBaseActivity activity, int requestCode) {
        super(bundle, activity, requestCode);
        // With a saved bundle the restored model is kept. On a fresh start the model comes from
        // findModel with a predicate that accepts any query model, and the fragment controller
        // state for this activity is reset.
        if (bundle == null) {
            setModel((QueryModel) findModel(models(), new Function<QueryModel, Boolean>() {
                @Override
                public Boolean apply(QueryModel model) {
                    return true;
                }
            }));
            IbKeyFragmentController.reset(activity);
        }
    }

    protected WelcomeFragment createWelcomeFragment() {
        return new WelcomeFragment();
    }

    protected void setupFragment(WelcomeFragment fragment) {
        fragment.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This flag is passed unchanged as the first argument to both IbKeyClient reads below.
        boolean demo = IbKeyModelBase.isDeviceReady();
        IbKeyPlatformAccessor accessor = new IbKeyPlatformAccessor(ServiceLocator.instance().application());
        boolean registered = IbKeyClient.readAppActivatedPref(demo, accessor);
        boolean cardSupported = IbKeyClient.hasAssociatedDebitCard(demo, accessor);
        this.ibKeyUuidRecover = AppPersistentSettings.INSTANCE.ibKeyUuidRecoveryPending();
        ibKeyMigrate = IbKeyMigrator.isMigrationNeeded();
        this.ibKeyRecover = IbKeyMigrator.isRecoveryNeeded(registered);
        logger.log("WelcomeController.onResume() m_ibKeyUuidRecover=" + this.ibKeyUuidRecover + "; m_ibKeyMigrate=" + ibKeyMigrate + "; m_ibKeyRecover="
                + this.ibKeyRecover);
        // bit flags for the buttons the welcome fragment shows
        int buttons;
        // Bit 1 marks an unregistered device and bit 2 a registered one; exactly one of the two is
        // set.
        if (registered) {
            buttons = 2;
        } else {
            buttons = 1;
        }
        if (cardSupported) {
            buttons |= 4;
        }
        // Bit 8 is added when any of the three pending actions is set. For example, a registered
        // device with a card and a pending migration gives 2|4|8 = 14.
        int mask = !this.ibKeyUuidRecover && !ibKeyMigrate && !this.ibKeyRecover ? buttons : buttons | 8;
        ((WelcomeFragment) fragment()).setButtonFlags(mask);
    }

    @Override
    public void onRegisterClicked() {
        logger.log("WelcomeController.onRegisterClicked() m_ibKeyUuidRecover=" + ibKeyUuidRecover + "; m_ibKeyMigrate=" + ibKeyMigrate
                + "; m_ibKeyRecover=" + ibKeyRecover);
        // Order: UUID recovery first; then migration, in RECOVERY mode if recovery is also needed
        // and otherwise ENABLE_USER; then recovery; and with nothing pending, plain enable-user
        // registration.
        IbKeyBaseActivity activity = activity();
        if (ibKeyUuidRecover) {
            IbKeyUuidRecoveryActivity.start(activity, true);
        } else if (ibKeyMigrate) {
            IbKeyMigrateActivity.start(activity,
                    ibKeyRecover ? MigrateController.MigrateMode.RECOVERY : MigrateController.MigrateMode.ENABLE_USER);
        } else if (ibKeyRecover) {
            IbKeyRecoveryActivity.start(activity, true);
        } else {
            activity.startActivity(new Intent(activity, IbKeyEnableUserActivity.class));
        }
    }

    @Override
    public void onRegisterBadgeClicked() {
        logger.log("WelcomeController.onRegisterBadgeClicked() m_ibKeyUuidRecover=" + ibKeyUuidRecover + "; m_ibKeyMigrate=" + ibKeyMigrate
                + "; m_ibKeyRecover=" + ibKeyRecover);
        // The badge path passes false to the recovery starters and uses NO_FALLBACK for migration;
        // with nothing pending it still opens recovery.
        IbKeyBaseActivity activity = activity();
        if (ibKeyUuidRecover) {
            IbKeyUuidRecoveryActivity.start(activity, false);
        } else if (ibKeyMigrate) {
            IbKeyMigrateActivity.start(activity, MigrateController.MigrateMode.NO_FALLBACK);
        } else {
            IbKeyRecoveryActivity.start(activity, false);
        }
    }

    @Override
    public void onInfoClicked() {
        IbKeyInfo.show(activity());
    }

    @Override
    public void onDebitCardClicked() {
        IbKeyCardPreAuthActivity.launch((Context) activity());
    }

    @Override
    public void onTradeClicked() {
        logger.log("Welcome screen: Trade pressed");
        // The choice is stored before leaving for trading.
        AppPersistentSettings.INSTANCE.setWelcomeTradeSelected(true);
        StartupActivity.startTrading(activity());
    }

    @Override
    public void onPrimaryActionClicked() {
        // Both action handlers cast activity() to WelcomeActivity, so this controller must be
        // hosted by one.
        welcomeActivity().primaryAction();
    }

    @Override
    public void onSecondaryActionClicked() {
        welcomeActivity().secondaryAction();
    }
}
