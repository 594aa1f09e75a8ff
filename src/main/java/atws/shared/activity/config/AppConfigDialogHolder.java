package atws.shared.activity.config;

import atws.shared.activity.pageconfig.PageItemsListener;

/**
 * A page's menu whose items are enabled or not as the page finds out (PageItemsListener).
 */
public interface AppConfigDialogHolder extends PageItemsListener {
}
