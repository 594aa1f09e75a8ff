package command;

/**
 * A command sent without waiting for a reply.
 */
public interface SilentCommand extends Command {
}
