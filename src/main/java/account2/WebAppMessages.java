package account2;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the order messages a web app shows last, which the answer to them names.
 */
public final class WebAppMessages {
    private static final List<String> s_messageIds = new ArrayList<>();

    private WebAppMessages() {
    }

    public static synchronized void setMessageIds(List<String> messageIds) {
        s_messageIds.clear();
        s_messageIds.addAll(messageIds);
    }
}
