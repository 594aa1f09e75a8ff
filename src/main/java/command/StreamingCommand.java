package command;

/**
 * A command that takes several replies to its request.
 */
public interface StreamingCommand extends Command {

    /**
     * A streaming command that knows when its last reply came.
     */
    interface Finishable {
        boolean isFinished();
    }
}
