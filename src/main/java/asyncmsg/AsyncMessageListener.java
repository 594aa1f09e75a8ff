package asyncmsg;

/**
 * Gets the async messages of the session.
 */
public interface AsyncMessageListener {
    void onMessage(AsyncMessage message);
}
