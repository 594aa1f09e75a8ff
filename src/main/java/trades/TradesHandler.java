package trades;

import command.Command;

/**
 * Takes the server's messages about trades.
 */
public interface TradesHandler extends Command {
}
