package app.position;

import command.Command;

/**
 * The command that takes the portfolio (position) messages; the dispatcher keeps the one that is
 * registered and hands it each position message.
 */
public interface PositionHandler extends Command {
}
