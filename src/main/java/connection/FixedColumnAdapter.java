package connection;

import com.connection.connect.ConnectionMessage;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * A built FIX message as the connection sends it: its whole text, header, body length and
 * checksum included.
 */
public class FixedColumnAdapter extends FixMessageBuffer implements ConnectionMessage {

    public FixedColumnAdapter(String type) {
        super(type);
    }

    public FixedColumnAdapter(FixMessageBuffer message) {
        super(message);
    }

    /**
     * The answer to the server's heartbeat request: a heartbeat (35=0), with the request's id when
     * it had one.
     */
    public static FixedColumnAdapter heartbeatReply(String requestId) {
        FixedColumnAdapter reply = new FixedColumnAdapter("0");
        if (requestId != null) {
            reply.add(FixTags.REQUEST_ID.create(requestId));
        }
        return reply;
    }
}
