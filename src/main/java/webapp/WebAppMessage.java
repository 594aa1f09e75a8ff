package webapp;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * A web app channel's request to the trading server, as Control.sendPing makes it: a "WA" message
 * that opens the channel (ACTION S) with its name (NAME) and the JSON text (JSON_DATA); the server
 * answers under the message's request id.
 */
public class WebAppMessage extends FixMessageBuffer {

    private boolean m_retryEnabled;

    private WebAppMessage() {
        super("WA");
    }

    /**
     * The message of a channel; a retried one is sent again after a dropped connection.
     */
    public static WebAppMessage create(String json, String channelCode, boolean retryEnabled) {
        WebAppMessage message = new WebAppMessage();
        message.m_retryEnabled = retryEnabled;
        message.add(FixTags.ACTION.create("S"));
        message.add(FixTags.NAME.create(channelCode));
        message.add(FixTags.JSON_DATA.create(json));
        return message;
    }

    public boolean isRetryEnabled() {
        return m_retryEnabled;
    }
}
