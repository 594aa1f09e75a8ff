/*
 * A single action with no arguments and no result, run by calling execute.
 */
package atws.shared.activity.callbacks;

public interface Callback {
    public void execute();
}
