package atws.ibkey.model;

import android.content.Context;

import atws.shared.persistent.AppPersistentSettings;

import utils.Logger;

/**
 * What the standalone IB Key app answered about moving its activation into this app: whether a
 * move is possible, and the activation it handed over (encrypted under its PIN) with its device id.
 */
public class IbKeyMigrator {
    private static boolean s_migrationPossible;
    private static String s_encryptedData;
    private static String s_uuid;

    static synchronized void onMigrateDataReceived(boolean migrationPossible) {
        s_migrationPossible = migrationPossible;
    }

    /**
     * Null data means the standalone app failed to hand it over.
     */
    static synchronized void onMigratePossibleReceived(String encryptedData, String uuid) {
        s_encryptedData = encryptedData;
        s_uuid = uuid;
        s_migrationPossible = encryptedData != null;
    }

    private static boolean s_uuidChanged;

    /**
     * An activation handed over by the standalone IB Key app waits to be moved here.
     */
    public static synchronized boolean isMigrationNeeded() {
        return AppPersistentSettings.instance.isMigrationEnabled() && s_migrationPossible && s_encryptedData != null;
    }

    /**
     * The device id changed since the activation, so it can be recovered; unless the user gave that up (skipped),
     * which ignoreSkipped disregards.
     */
    public static synchronized boolean isRecoveryPossible(boolean ignoreSkipped) {
        return s_uuidChanged && (ignoreSkipped || !AppPersistentSettings.instance.getBoolean("IBKEY_UUID_RECOVERY_SKIPPED", false));
    }

    /**
     * The device holds an activation (registered) whose device id changed, and the user did not give up its
     * recovery.
     */
    public static boolean isRecoveryNeeded(boolean registered) {
        return registered && isRecoveryPossible(false);
    }

    public static boolean checkMigratePossible() {
        return isMigrationNeeded();
    }

    static synchronized String getEncryptedData() {
        return s_encryptedData;
    }

    static synchronized String getUuid() {
        return s_uuid;
    }

    /**
     * The activation was moved here: nothing waits any more.
     */
    static synchronized void onMigrated() {
        s_migrationPossible = false;
        s_encryptedData = null;
        s_uuid = null;
    }

    /**
     * Notes whether the device id changed since the last start (an IB Key activation is bound to it).
     */
    public static synchronized void detectUuidChange() {
        String current = AppPersistentSettings.instance.getInstanceId();
        String last = AppPersistentSettings.instance.getString("IBKEY_LAST_UUID");
        s_uuidChanged = last != null && !last.equals(current);
        if (s_uuidChanged) {
            AppPersistentSettings.instance.uuidChanged(true);
            AppPersistentSettings.instance.uuidRecoverySkipped(false);
        }
        AppPersistentSettings.instance.putString("IBKEY_LAST_UUID", current);
    }

    /**
     * At the start: reports an activation the standalone IB Key app handed over, waiting to be moved here.
     */
    public static synchronized void migrateIbKeyIfNeeded2(Context context) {
        if (AppPersistentSettings.instance.isMigrationEnabled() && s_migrationPossible && s_encryptedData != null) {
            Logger.log("IB Key activation of " + s_uuid + " waits to be moved here", true);
        }
    }

    /**
     * At the start: reports that the IB Key activation needs a recovery (the device id changed).
     */
    public static synchronized void checkRecoveryIfNeeded2() {
        if (s_uuidChanged) {
            Logger.log("IB Key: the device id changed, the activation needs a recovery", true);
        }
    }
}
