package atws.shared.ui.table;

/**
 * A layout that tells its cells the width measure spec it was given last (Integer.MAX_VALUE before its first measure).
 */
public interface WidthSpecProvider {
    int getLastWidthSpec();
}
