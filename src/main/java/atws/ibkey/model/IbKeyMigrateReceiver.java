/*
 * Handles broadcasts about moving IB Key data into this app and passes their outcomes to
 * IbKeyMigrator. The "action" extra picks the branch: a check result reports whether migration is
 * possible, a data reply passes encrypted data and a uuid, a failure passes nulls, and an import
 * acknowledgement is only logged. Any other action value is logged as an error.
 */
package atws.ibkey.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import utils.AppLogger;
import utils.Logger;

import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;

import java.util.ArrayList;
import java.util.Set;

/**
 * Receives migration broadcasts from the IB Key application and forwards the results to IbKeyMigrator.
 */
public class IbKeyMigrateReceiver extends BroadcastReceiver {
    private static final AppLogger log = new AppLogger("MiRe");

    @Override
    public void onReceive(Context context, Intent intent) {
        // the result of this check is not used
        if (!AppUtils.isDebugMode() && AppPersistentSettings.instance.isMigrationEnabled() && AppPersistentSettings.instance.isReencryptEnabled()) {
        }
        // The broadcast must carry extras; every branch below reads its values from this bundle.
        Bundle extras = intent.getExtras();
        final Set<String> keySet = extras.keySet();
        log.info("IbKeyMigrateReceiver.onReceive() intent=" + intent, true);
        log.info("  keySet=" + new ArrayList<String>(keySet), true);
        String action = extras.getString("action");
        log.info(" action=" + action, true);
        if (Logger.isEqual(action, "MIGRATION_CHECK_RESULT")) {
            // Stays false when an error is present, so a failed check reaches IbKeyMigrator as not
            // possible; absent keys read as false and 0.
            boolean migrationPossible = false;
            final String error = extras.getString("error");
            if (Logger.isEmpty(error)) {
                migrationPossible = extras.getBoolean("migrationPossible");
                // These two values are only logged; just migrationPossible is passed on.
                boolean reencryptionNecessary = extras.getBoolean("reencryptionNecessary");
                int ibKeyMigrationProtocol = extras.getInt("ibKeyMigrationProtocol");
                log.info(" migrationPossible=" + migrationPossible +
                        " reencryptionNecessary=" + reencryptionNecessary +
                        " ibKeyMigrationProtocol=" + ibKeyMigrationProtocol, true);
            } else {
                log.error("  error=" + error);
            }
            IbKeyMigrator.onMigrateDataReceived(migrationPossible);
        } else if (Logger.isEqual(action, "YES_HERE_IS_DATA")) {
            String uuid = extras.getString("uuid");
            String encryptedData = extras.getString("encryptedData");
            // Argument order is encrypted data first, then uuid.
            IbKeyMigrator.onMigratePossibleReceived(encryptedData, uuid);
        } else if (Logger.isEqual(action, "FAILED_TO_GET_DATA")) {
            String error = extras.getString("error");
            log.error("  error=" + error);
            // Two nulls report that no data could be obtained, through the same entry point as a
            // successful reply.
            IbKeyMigrator.onMigratePossibleReceived(null, null);
        } else if (Logger.isEqual(action, "IMPORT_COMPLETED_ACK")) {
            log.info("  IMPORT_COMPLETED_ACK_ACTION", true);
        } else {
            log.error("unexpected action value: " + action);
        }
    }
}
