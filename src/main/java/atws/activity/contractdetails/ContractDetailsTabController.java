/*
 * Tab controller for contract details that replaces the automatic chart period with a fixed
 * default before the base class applies it. Any other period passes through unchanged.
 */
package atws.activity.contractdetails;

import android.app.Activity;
import android.os.Bundle;

import atws.shared.activity.detail.OptionsButtonsPanel;
import atws.shared.activity.tabs.TabControllerBase;

import chart.period.Period;

import contract.SymbolInfo;

public class ContractDetailsTabController extends TabControllerBase {

    /**
     * Created once when the class loads and shared by every controller.
     */
    private static final int defaultPeriod = Period.create(1, 0, 0, 0);

    public ContractDetailsTabController(Activity activity, SymbolInfo symbolInfo, OptionsButtonsPanel optionsButtonsPanel, Bundle args) {
        super(activity, symbolInfo, optionsButtonsPanel, args);
    }

    @Override
    protected void setBg(int period) {
        if (period == Period.AUTO) {
            period = defaultPeriod;
        }
        super.setBg(period);
    }
}
