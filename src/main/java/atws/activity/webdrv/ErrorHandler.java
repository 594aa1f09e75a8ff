package atws.activity.webdrv;

import utils.Logger;

/**
 * Reports a web app channel's failure (its text and code) in the log.
 */
public class ErrorHandler {

    public void handleError(String errorMessage, int code) {
        Logger.error("Web app channel failed (" + code + "): " + errorMessage);
    }
}
