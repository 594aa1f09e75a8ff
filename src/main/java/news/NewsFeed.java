package news;

import command.Command;

/**
 * Takes the news of a news server.
 */
public interface NewsFeed extends Command {

    /**
     * The news server, or empty for news of no server.
     */
    String serverId();

    boolean isPromptFeed();
}
