/*
 * Callback with one method, refresh(), whose effect each implementer defines.
 */
package atws.shared.ui.component;

public interface Refreshable {
    void refresh();
}
