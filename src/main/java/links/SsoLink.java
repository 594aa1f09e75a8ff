package links;

/**
 * A link that remaps a single sign-on action: its name is the action's, its url an sso:// query
 * or another address.
 */
public class SsoLink extends Link {
    public SsoLink(String name, String url) {
        super(name, url);
    }
}
