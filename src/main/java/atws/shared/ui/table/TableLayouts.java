package atws.shared.ui.table;

import settings.SettingsMap;

/**
 * The column layouts the user chose, by table name, kept with the user's settings.
 */
public class TableLayouts extends SettingsMap {

    private static TableLayouts s_instance = new TableLayouts();

    public static TableLayouts getInstance() {
        return s_instance;
    }

    /** The option exercise table's column layout. */
    public static ColumnLayout optionExercise() {
        return ColumnLayoutManager.getInstance().getLayout("OPTION_EXERCISE", "default");
    }

    public static void reset() {
        s_instance = new TableLayouts();
    }

    public static void load(String data) {
        s_instance.loadFromString(data);
    }

    @Override
    protected Mode getMode() {
        return DEFAULT_MODE;
    }
}
