/*
 * Lists the Play services states that decide whether GCM can be used, each carrying an
 * availability flag and a display message. Only AVAILABLE is flagged true. fromGpsCode converts a
 * GoogleApiAvailability result code, and GcmRegistrationService also sets some states directly
 * when a registration attempt fails.
 */
package atws.shared.gcm;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

import com.google.android.gms.common.ConnectionResult;

/**
 * Gcm services are handled via play services (set of libraries from Google).
 * So availability depends on state of these services on device.
 */
public enum GcmAvailability {
    /**
     * Messages are looked up once, when the enum class is first initialised, and stay fixed
     * afterwards.
     */
    AVAILABLE(true, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_AVAILABLE)),
    DISABLED_GPS(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_DISABLED)),
    MISSING_GPS(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_MISSING)),
    INVALID_GPS(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_INVALID)),
    OUTDATED_GPS(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_VERSION_UPDATE_REQUIRED)),
    UPDATING_GPS(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_GPS_UPDATING)),
    CONNECTIVITY_ISSUE(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_CONNECTIVITY_ISSUE)),
    INTERNAL_ISSUE(false, StringResources.getString(AppResources.StringRes.GCM_AVAILABILITY_INTERNAL_ISSUE)),
    ;

    private boolean available;
    private String message;

    public boolean isAvailable() {
        return available;
    }

    public String getMessage() {
        return message;
    }

    GcmAvailability(boolean available, String message) {
        this.available = available;
        this.message = message;
    }

    /**
     * Maps integer state values used in GoogleApi library to our list of availability states.
     */
    public static GcmAvailability fromGpsCode(int state) {
        // Six GoogleApi codes are recognised. For example, SERVICE_VERSION_UPDATE_REQUIRED gives
        // OUTDATED_GPS, whose isAvailable() is false. No code maps to CONNECTIVITY_ISSUE.
        switch (state) {
            case ConnectionResult.SUCCESS:
                return AVAILABLE;
            case ConnectionResult.SERVICE_DISABLED:
                return DISABLED_GPS;
            case ConnectionResult.SERVICE_INVALID:
                return INVALID_GPS;
            case ConnectionResult.SERVICE_MISSING:
                return MISSING_GPS;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return OUTDATED_GPS;
            case ConnectionResult.SERVICE_UPDATING:
                return UPDATING_GPS;
        }
        // Any other result code lands here and reports INTERNAL_ISSUE instead of failing.
        return INTERNAL_ISSUE;
    }
}
