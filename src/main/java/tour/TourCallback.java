package tour;

import java.util.List;
import java.util.Map;

/**
 * Gets the tours asked for (by name), or why none came.
 */
public interface TourCallback {
    void onTours(Map<String, List<TourItem>> tours);

    void onError(String reason);
}
