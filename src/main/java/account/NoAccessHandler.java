package account;

import messages.FeaturesMessage;
import messages.fix.FixTags;
import utils.Logger;

/**
 * Handles the server's notice that the user has no access to what was asked: the notice's text
 * is kept for the screens and logged.
 */
public class NoAccessHandler {
    private static volatile String s_lastText;

    public static void handle(FeaturesMessage message) {
        s_lastText = FixTags.ERROR_TEXT.get(message.getFields());
        Logger.warning("No access: " + s_lastText);
    }

    public static String getLastText() {
        return s_lastText;
    }
}
