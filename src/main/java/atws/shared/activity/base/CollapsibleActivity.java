package atws.shared.activity.base;

/**
 * A screen that tells whether a back key on it may open the drawer (collapse) instead of leaving.
 */
public interface CollapsibleActivity {

    boolean isCollapsible();
}
