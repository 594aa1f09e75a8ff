package atws.shared.persistent;

/**
 * What the automatic login keeps of the app between starts: the version last run, the OS, app and server versions,
 * the build date and the upgrade state (in the app's settings).
 */
public class AutoLoginInfo {

    public static final AutoLoginInfo INSTANCE = new AutoLoginInfo();

    private static AppPersistentSettings settings() {
        return AppPersistentSettings.instance;
    }

    public String getLastVersion() {
        return settings().getString("LAST_VERSION");
    }

    public void setOsVersion(String version) {
        settings().putString("OS_VERSION", version);
    }

    public void setAppVersion(String version) {
        settings().putString("LAST_VERSION", version);
    }

    public void setTwsVersion(String version) {
        settings().putString("TWS_VERSION", version);
    }

    public void setBuildDate(String date) {
        settings().putString("BUILD_DATE", date);
    }

    public void setUpgradeState(String state) {
        settings().putString("UPGRADE_STATE", state);
    }
}
