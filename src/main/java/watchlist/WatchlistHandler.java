package watchlist;

import command.Command;

/**
 * Takes the server's messages about watchlists.
 */
public interface WatchlistHandler extends Command {
}
