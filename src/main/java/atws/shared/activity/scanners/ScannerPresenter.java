package atws.shared.activity.scanners;

import atws.shared.activity.base.PageTabListener;

/**
 * The presenter of the scanner screen that is showing: its model, the tab listener of its contracts, and a
 * refresh of its results.
 */
public interface ScannerPresenter {
    ScannerModel getModel();

    PageTabListener getTabListener();

    void refresh();
}
