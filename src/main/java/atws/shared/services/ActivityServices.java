package atws.shared.services;

import atws.shared.activity.alerts.ConditionRowHost;
import atws.shared.activity.base.PageType;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.scanners.ScannerPresenter;
import atws.shared.activity.scanners.ScannerState;
import atws.shared.activity.selectcontract.ContractSelectionListener;
import atws.shared.activity.toolbar.ToolbarHost;
import atws.shared.fyi.FyiNotifier;

/**
 * Interface for providing access to activity services and state management.
 */
public interface ActivityServices {

    /**
     * Clears per-activity state held by this service.
     */
    void reset();

    QuotePagesState getQuotePagesState();

    ToolbarHost getToolbar();

    ContractSelectionListener getContractSelectionListener();

    ConditionRowHost getConditionRowHost();

    ScannerState getScannerState();

    PageType.BaseActivityType getActiveType();

    PageType<?> getPage(PageType.BaseActivityType type);

    void removePage(PageType<?> page);

    void removePage(PageType.BaseActivityType type);

    /**
     * Pages go on a stack; the two removePage overloads take either a page or its type.
     */
    void pushPage(PageType<?> page);

    void clearStack();

    ScannerPresenter getScannerPresenter();

    FyiNotifier getFyiNotifier();

}
