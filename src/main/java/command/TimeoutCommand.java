package command;

/**
 * A command told when its reply did not come in time.
 */
public interface TimeoutCommand extends Command {
    void onTimeout();
}
