package atws.shared.news;

import account2.Control;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import model.NewsItem;
import news.NewsFeed;

/**
 * Asks the server for the news (of a contract, or the general news when no contract is given): type "Z", SUB_TYPE
 * "L"; the server sends the items as news messages ("Z", SUB_TYPE "C"), one a message, to the feed of the request.
 */
public final class NewsRequest {

    /**
     * Gets the items.
     */
    public interface Listener {
        void onNews(NewsItem item);
    }

    private NewsRequest() {
    }

    /**
     * Returns the request's id (for {@link Control#sendUnsubscribe}).
     */
    public static String send(String conidex, final Listener listener) {
        FixMessageBuffer request = new FixMessageBuffer("Z");
        request.add(FixTags.SUB_TYPE.create("L"));
        if (conidex != null) {
            request.add(FixTags.CONIDEX.create(conidex));
        }
        Control.getInstance().send(request, new NewsFeed() {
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
                if (FixTags.IDENTIFIER.get(message.getFields()) != null) {
                    listener.onNews(NewsItem.from(message));
                }
            }
        });
        return FixTags.REQUEST_ID.read(request);
    }
}
