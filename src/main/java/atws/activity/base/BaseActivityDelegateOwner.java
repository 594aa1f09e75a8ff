/*
 * Implemented by types that expose their BaseActivityDelegate to other code.
 */
package atws.activity.base;

public interface BaseActivityDelegateOwner {
    BaseActivityDelegate getBaseDelegate();
}
