package quote;

import command.Command;

/**
 * Takes quotes (FIX message type S).
 */
public interface QuoteHandler extends Command {

    static boolean isQuoteType(String msgType) {
        return "S".equals(msgType);
    }
}
