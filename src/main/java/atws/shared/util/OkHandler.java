package atws.shared.util;

/**
 * Takes the OK of a dialog (the wheel editor's confirmation).
 */
public interface OkHandler {
    void onOkClicked();
}
