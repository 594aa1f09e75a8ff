/*
 * A stateful listener that also takes a reset() call.
 */
package account2;

public interface ResetListener extends StatefulListener {
    public void reset();
}
