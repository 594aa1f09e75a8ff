package atws.shared.ui.table;

/**
 * A row layout whose cells size themselves by the width measure spec it was given.
 */
public interface ColumnSizeProvider extends WidthSpecProvider {
}
