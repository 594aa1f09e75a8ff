package handler;

/**
 * Marks a handler that answers one request and is dropped after its reply.
 */
public interface ReplyHandler {
}
