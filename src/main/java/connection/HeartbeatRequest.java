package connection;

import messages.FixMessageBuffer;

/**
 * The client's heartbeat request, a FIX test request (35=1). Sent with a request id, it is
 * answered by the server's heartbeat (35=0) with the same id.
 */
public class HeartbeatRequest extends FixMessageBuffer {

    private HeartbeatRequest() {
        super("1");
    }

    public static HeartbeatRequest create() {
        return new HeartbeatRequest();
    }
}
