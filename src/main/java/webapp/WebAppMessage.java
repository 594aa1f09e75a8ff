package webapp;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * A web app channel's JSON text sent to the trading server: the text (JSON_DATA) and the channel's
 * code (SUB_TYPE); the server answers under the message's request id.
 */
public class WebAppMessage extends FixMessageBuffer {

    private boolean m_retryEnabled;

    private WebAppMessage() {
        super("W");
    }

    /**
     * The message of a channel; a retried one is sent again after a dropped connection.
     */
    public static WebAppMessage create(String json, String channelCode, boolean retryEnabled) {
        WebAppMessage message = new WebAppMessage();
        message.m_retryEnabled = retryEnabled;
        message.add(FixTags.JSON_DATA.create(json));
        message.add(FixTags.SUB_TYPE.create(channelCode));
        return message;
    }

    public boolean isRetryEnabled() {
        return m_retryEnabled;
    }
}
