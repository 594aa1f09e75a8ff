package account2;

import links.Link;
import links.LinksCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's links by kind, as the session's login reply named them ("links": kind=title=url triples separated by
 * commas). A request answers the links of the kinds asked for; without a login it fails.
 */
public class LinkRepository {

    private static final LinkRepository s_instance = new LinkRepository();

    public static LinkRepository getInstance() {
        return s_instance;
    }

    public void requestLinks(String[] keys, LinksCallback callback) {
        auth.session.LoginData data = atws.shared.app.BaseClient.getInstance() != null
                ? atws.shared.app.BaseClient.getInstance().getLoginData() : null;
        login.LoginParams params = data != null ? data.getParams() : null;
        if (params == null) {
            callback.onLinksFailed("not logged in");
            return;
        }
        Map<String, List<Link>> links = new HashMap<>();
        for (String key : keys) {
            links.put(key, new ArrayList<Link>());
        }
        String text = params.get("links");
        if (text != null) {
            for (String triple : text.split(",")) {
                String[] link = triple.split("=", 3);
                List<Link> ofKey = link.length == 3 ? links.get(link[0].trim()) : null;
                if (ofKey != null) {
                    ofKey.add(new Link(link[1].trim(), link[2].trim()));
                }
            }
        }
        callback.onLinksLoaded(links);
    }

    /** The first link of the key, or null. */
    public static Link findLink(String key, Map<String, List<Link>> links) {
        List<Link> ofKey = links != null ? links.get(key) : null;
        return ofKey != null && !ofKey.isEmpty() ? ofKey.get(0) : null;
    }
}
