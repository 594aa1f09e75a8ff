package atws.activity.scanners;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.scanners.ScannersList;
import atws.shared.activity.scanners.ScannersListArgs;
import atws.shared.activity.scanners.ScannersListPage;

/**
 * The page of the scanners list (ScannersListActivity), made with the list's arguments.
 */
public class ScannersListController extends BaseSubscription<ScannersListActivity> implements ScannersListPage, ScannersList {

    private final ScannersListArgs m_args;

    public ScannersListController(ScannersListArgs args, PageType.BaseActivityType activityKey) {
        super(activityKey);
        m_args = args;
    }

    @Override
    public ScannersListArgs getArgs() {
        return m_args;
    }
}
