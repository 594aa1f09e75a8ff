package atws.shared.activity.tabs;

import android.app.Activity;
import android.os.Bundle;

import atws.shared.activity.detail.BaseOrderPanel;
import atws.shared.activity.detail.OptionQuoteRow;
import atws.shared.activity.detail.OptionsButtonsPanel;

import contract.SymbolInfo;

/**
 * The base of a contract screen's quote rows panel (OptionQuoteRow on the screen, its options buttons told what the
 * contract offers); a screen's own panel paints its rows' background.
 */
public abstract class TabControllerBase extends OptionQuoteRow implements BaseOrderPanel {

    protected TabControllerBase(Activity activity, SymbolInfo symbolInfo, OptionsButtonsPanel optionsButtonsPanel, Bundle args) {
        super(activity, symbolInfo, optionsButtonsPanel, args);
    }
}
