package requests;

import messages.FixMessageBuffer;

/**
 * Requests that carry nothing but their message type.
 */
public class RequestType {

    /**
     * Asks for the time zones the server knows; the reply lists them in TIMEZONE_GROUP fields.
     */
    public static FixMessageBuffer getTimezones() {
        FixMessageBuffer request = new FixMessageBuffer("tz");
        request.init();
        return request;
    }
}
