package uportfolio;

import command.Command;

/**
 * Takes the server's messages about the portfolio.
 */
public interface UPortfolioHandler extends Command {
}
