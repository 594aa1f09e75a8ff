package atws.ibkey.model;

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
}
