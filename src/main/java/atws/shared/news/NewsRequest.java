package atws.shared.news;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import account2.Control;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import model.NewsItem;
import news.NewsFeed;

/**
 * Asks the server for the news (of a contract, or the general news when no contract is given), or for another list of
 * the contract's items that the server knows by its code (REQUEST_TYPE, "UR" the reports): type "Z", SUB_TYPE "L"; the
 * server sends the items as news messages ("Z", SUB_TYPE "C"), one a message, with the request's id. The dispatcher
 * hands items of no news server to the one feed registered last, so every request registers the same feed, which
 * hands each item to the listener of its request.
 */
public final class NewsRequest {

    /**
     * Gets the items.
     */
    public interface Listener {
        void onNews(NewsItem item);
    }

    /** The listeners of the requests that are running, by their request ids. */
    private static final Map<String, Listener> LISTENERS = new ConcurrentHashMap<>();

    private static final NewsFeed FEED = new NewsFeed() {
        @Override
        public String serverId() {
            return "";
        }

        @Override
        public boolean isPromptFeed() {
            return false;
        }

        @Override
        public void onMessage(FeaturesMessage message) {
            String requestId = FixTags.REQUEST_ID.get(message.getFields());
            Listener listener = requestId != null ? LISTENERS.get(requestId) : null;
            if (listener != null && FixTags.IDENTIFIER.get(message.getFields()) != null) {
                listener.onNews(NewsItem.from(message));
            }
        }
    };

    private NewsRequest() {
    }

    /**
     * Asks for the news. Returns the request's id (for {@link #cancel}).
     */
    public static String send(String conidex, final Listener listener) {
        return send(conidex, null, listener);
    }

    /**
     * Asks for the contract's list of that code (null: its news). Returns the request's id (for {@link #cancel}).
     */
    public static String send(String conidex, String code, final Listener listener) {
        FixMessageBuffer request = new FixMessageBuffer("Z");
        String requestId = Control.getInstance().nextRequestId();
        request.add(FixTags.REQUEST_ID.create(requestId));
        request.add(FixTags.SUB_TYPE.create("L"));
        if (conidex != null) {
            request.add(FixTags.CONIDEX.create(conidex));
        }
        if (code != null) {
            request.add(FixTags.REQUEST_TYPE.create(code));
        }
        LISTENERS.put(requestId, listener);
        Control.getInstance().send(request, FEED);
        return requestId;
    }

    /**
     * Ends the request: its items no longer reach its listener.
     */
    public static void cancel(String requestId) {
        if (requestId != null) {
            LISTENERS.remove(requestId);
            Control.getInstance().sendUnsubscribe(requestId);
        }
    }
}
