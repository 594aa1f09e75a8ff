package links;

import java.util.List;
import java.util.Map;

/**
 * Receives the links that were asked for, by key.
 */
public interface LinksCallback {
    void onLinksLoaded(Map<String, List<Link>> links);

    void onLinksFailed(String errorMsg);
}
