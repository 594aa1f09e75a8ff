package atws.shared.activity.pageconfig;

import java.util.List;

/**
 * Provides the items of a page's config dialog.
 */
public interface PageConfigProvider {

    /** Returns the list of PageConfigContexts, which contain all the items to be displayed. **/
    List<PageConfigContext<? extends Object>> getContexts();

    void refresh2();
}
