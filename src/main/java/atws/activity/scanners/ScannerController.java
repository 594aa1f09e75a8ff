package atws.activity.scanners;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.scanners.ScannerModel;
import atws.shared.activity.scanners.ScannerPresenter;

/**
 * The page of a scanner's results (ScannerActivity): it keeps the scanner's model, subscribed
 * while the page is.
 */
public class ScannerController extends BaseSubscription<ScannerActivity> implements ScannerPresenter {

    private final ScannerModel m_model;

    public ScannerController(ScannerModel model, PageType.BaseActivityType activityKey) {
        super(activityKey);
        m_model = model;
    }

    @Override
    public ScannerModel getModel() {
        return m_model;
    }

    /**
     * A scanner page has no contract tabs.
     */
    @Override
    public PageTabListener getTabListener() {
        return null;
    }

    /**
     * Asks for the results again (after the filters changed).
     */
    @Override
    public void refresh() {
        m_model.unsubscribe();
        m_model.subscribe();
    }

    @Override
    protected void onSubscribe() {
        m_model.subscribe();
    }

    @Override
    protected void onUnsubscribe() {
        m_model.unsubscribe();
    }
}
