package market;

import command.Command;

/**
 * Takes the server's messages about market data.
 */
public interface MarketDataHandler extends Command {
}
