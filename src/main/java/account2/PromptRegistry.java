package account2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the prompts the server announced as coming next.
 */
public class PromptRegistry {
    private static final Set<String> s_ids = new LinkedHashSet<String>();

    public static synchronized void register(String id) {
        s_ids.add(id);
    }
}
