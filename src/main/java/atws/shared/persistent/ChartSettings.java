package atws.shared.persistent;

/**
 * The chart settings the user keeps across runs (in the app's persistent settings): whether charts show studies,
 * volume, annotations and the hours outside the regular trading hours, the bar size, period and price source saved
 * last, and whether those were applied as the defaults.
 */
public class ChartSettings {

    private static final String STUDIES = "CHART_STUDIES_ENABLED";
    private static final String OUTSIDE_RTH = "CHART_OUTSIDE_RTH_ENABLED";
    private static final String VOLUME = "CHART_VOLUME_ENABLED";
    private static final String ANNOTATIONS = "CHART_ANNOTATIONS_ENABLED";
    private static final String BAR_SIZE = "CHART_BAR_SIZE";
    private static final String PERIOD = "CHART_PERIOD";
    private static final String SOURCE = "CHART_SOURCE";
    private static final String DEFAULTS_APPLIED = "CHART_DEFAULTS_APPLIED";

    private static AppPersistentSettings storage() {
        return AppPersistentSettings.INSTANCE;
    }

    private static boolean get(String key, boolean defValue) {
        AppPersistentSettings storage = storage();
        return storage != null ? storage.getBoolean(key, defValue) : defValue;
    }

    private static void set(String key, Object value) {
        AppPersistentSettings storage = storage();
        if (storage != null) {
            storage.put(key, value);
        }
    }

    private static String getText(String key) {
        AppPersistentSettings storage = storage();
        return storage != null ? storage.getString(key) : null;
    }

    public boolean isStudiesEnabled() {
        return get(STUDIES, false);
    }

    public void setStudiesEnabled(boolean enabled) {
        set(STUDIES, enabled);
    }

    public void setOutsideRthEnabled(boolean enabled) {
        set(OUTSIDE_RTH, enabled);
    }

    public void setVolumeEnabled(boolean enabled) {
        set(VOLUME, enabled);
    }

    public void setAnnotationsEnabled(boolean enabled) {
        set(ANNOTATIONS, enabled);
    }

    public String getSavedBarSize() {
        return getText(BAR_SIZE);
    }

    public String getSavedPeriod() {
        return getText(PERIOD);
    }

    public String getSavedSource() {
        return getText(SOURCE);
    }

    public boolean isDefaultsApplied() {
        return get(DEFAULTS_APPLIED, false);
    }

    public void setDefaultsApplied(boolean applied) {
        set(DEFAULTS_APPLIED, applied);
    }
}
