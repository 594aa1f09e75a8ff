package atws.shared.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Facts about the running app: its build, version and the platform state.
 */
public class AppUtils {

    private static Context s_context;

    /**
     * Called once by the application at its start.
     */
    public static void init(Context context) {
        s_context = context;
    }

    /**
     * The application's context, given at the start.
     */
    public static Context getContext() {
        return s_context;
    }

    public static AppState getAppState() {
        return AppState.getInstance();
    }

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebugMode() {
        return s_context != null && (s_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebugMode();
    }

    public static boolean isTestBuild() {
        return isDebugMode();
    }

    public static boolean isDebugBuild() {
        return isDebugMode();
    }

    /**
     * The login options show their IB Key section (recovery, QA mode); the code names this only by its letter. The
     * app has IB Key, so the section shows.
     */
    public static boolean i() {
        return true;
    }

    /**
     * The screens show their life-cycle steps as toasts (a debugging aid, off).
     */
    public static boolean showToasts = false;

    /**
     * The text of such a toast: the step, trimmed.
     */
    public static String formatMessage(String message) {
        return message != null ? message.trim() : "";
    }

    /**
     * A screen's views are released when it is torn down, so they hold no memory after it.
     */
    public static boolean shouldReleaseViews() {
        return true;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The version name of the installed package, "" when unknown.
     */
    public static String getAppVersion() {
        try {
            String version = s_context.getPackageManager().getPackageInfo(s_context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /**
     * The device the app runs on.
     */
    public static DeviceInfo deviceInfo() {
        return new DeviceInfo(android.os.Build.MANUFACTURER, android.os.Build.MODEL);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(deviceInfo().manufacturer());
    }

    /**
     * The device's maker and model (as "SM-G960F").
     */
    public static class DeviceInfo {
        private final String m_manufacturer;
        private final String m_model;

        public DeviceInfo(String manufacturer, String model) {
            m_manufacturer = manufacturer != null ? manufacturer : "";
            m_model = model != null ? model : "";
        }

        public String manufacturer() {
            return m_manufacturer;
        }

        public String model() {
            return m_model;
        }
    }

    /**
     * How the device performs: hardware rendering is used unless it is a low-memory device.
     */
    public static PerformanceConfig getPerformanceConfig() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return new PerformanceConfig(manager == null || !manager.isLowRamDevice());
    }

    /**
     * The device's rendering choice (web-driven pages render with the hardware when it allows).
     */
    public static class PerformanceConfig {
        private final boolean m_hardwareAccelerated;

        public PerformanceConfig(boolean hardwareAccelerated) {
            m_hardwareAccelerated = hardwareAccelerated;
        }

        public boolean isHardwareAccelerated() {
            return m_hardwareAccelerated;
        }
    }
}
