/*
 * Callback that receives both boolean flags together each time they change.
 */
package login;

public interface FlagListener {
    void onFlagsChanged(boolean alttFlag, boolean altg1Flag);
}
