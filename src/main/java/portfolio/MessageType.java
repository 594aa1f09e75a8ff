package portfolio;

import command.Command;

/**
 * Takes the portfolio messages of one sub type, its key.
 */
public interface MessageType extends Command {

    String key();

    /**
     * Position (P) and summary (S) messages.
     */
    static boolean isPortfolioSubType(String subType) {
        return "P".equals(subType) || "S".equals(subType);
    }
}
