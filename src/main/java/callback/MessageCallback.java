package callback;

import command.Command;

/**
 * Takes the reply to a request.
 */
public interface MessageCallback extends Command {
}
