package atws.shared.ui.table.labels;

/**
 * Draws the label cell of a row: its label, secondary and detail text and its icon.
 */
public class RowLabelRenderer {

    /**
     * What a row gives its label cell.
     */
    public interface LabelSource {
        String getLabelText();

        String getSecondaryText();

        String getDetailText();

        Object getIconData();
    }
}
