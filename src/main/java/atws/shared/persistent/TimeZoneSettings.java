package atws.shared.persistent;

/**
 * The time zone the app shows times in.
 */
public class TimeZoneSettings {

    private final PrefsStorage m_storage;

    TimeZoneSettings(PrefsStorage storage) {
        m_storage = storage;
    }

    public String getTimeZone() {
        return m_storage.getString("TIME_ZONE");
    }

    public void setTimeZone(String timeZone) {
        m_storage.put("TIME_ZONE", timeZone);
    }
}
