package atws.shared.list;

import java.util.List;

/**
 * The rows a list shows, in order.
 */
public interface RowSource {
    List<?> getRows();
}
