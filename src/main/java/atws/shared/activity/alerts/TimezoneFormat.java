package atws.shared.activity.alerts;

import java.util.TimeZone;

/**
 * A time zone as the server takes it: its id (e.g. "America/New_York"), or its short name.
 */
public final class TimezoneFormat {

    private TimezoneFormat() {
    }

    public static String format(TimeZone zone, boolean asId) {
        return asId ? zone.getID() : zone.getDisplayName(false, TimeZone.SHORT);
    }
}
