package callbacks;

import java.util.Map;

/**
 * Gets the texts asked for, by key.
 */
public interface MapCallback {
    void onResult(Map<String, String> map);
}
