package booktrader;

import command.Command;

/**
 * Takes the server's messages about the book trader.
 */
public interface BookTraderHandler extends Command {
}
