package atws.shared.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.ContractRecord;
import account2.Control;
import atws.shared.AppResources;
import atws.shared.AppResources.IdRes;
import atws.shared.resources.StringResources;
import contract.ContractId;
import contract.SymbolInfo;

/**
 * The contract details' quote rows of a combo: its legs listed (a row each, the count in the header, collapsed and
 * expanded by the chevron, kept in the saved state), the buttons a combo has; a delayed quote tints the rows and a
 * halted one colours their text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionQuoteRowTest {

    @Test
    public void comboLegsAndQuoteStates() {
        Activity screen = detailsScreen();
        OptionsButtonsPanel buttons = buttons(screen);
        SymbolInfo combo = new SymbolInfo("BUY 1 AAPL<br>SELL 2 MSFT", null, null, "SMART", "BAG", "AAPL/MSFT", null, null,
                new ContractId(28812380, "SMART"));

        OptionQuoteRow rows = new OptionQuoteRow(screen, combo, buttons, null) { };
        assertEquals("2", ((TextView) screen.findViewById(IdRes.legs_sum)).getText().toString());
        ViewGroup legs = screen.findViewById(IdRes.legs_details_description);
        assertEquals(2, legs.getChildCount());
        assertEquals("BUY", ((TextView) ((ViewGroup) legs.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(IdRes.volume).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(AppResources.id.legs_details_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(AppResources.id.options_button).getVisibility());

        screen.findViewById(IdRes.leg_details_expansion).performClick();
        assertEquals(View.GONE, screen.findViewById(IdRes.leg_details_section).getVisibility());
        Bundle state = new Bundle();
        rows.saveState(state);
        assertFalse(state.getBoolean("legs_expanded"));

        ContractRecord record = Control.getInstance().findContractByKey(combo);
        View open = screen.findViewById(IdRes.open);
        TextView openValue = (TextView) open.findViewById(AppResources.id.value);
        int plain = openValue.getCurrentTextColor();
        rows.update(record, 1);
        int delayed = ((ColorDrawable) open.getBackground()).getColor();
        rows.update(record, 0);
        assertNotEquals(delayed, ((ColorDrawable) open.getBackground()).getColor());
        rows.update(record, 5);
        assertNotEquals(plain, openValue.getCurrentTextColor());
    }

    @Test
    public void aStockShowsItsEarningsRows() {
        Activity screen = detailsScreen();
        OptionsButtonsPanel buttons = buttons(screen);
        SymbolInfo stock = new SymbolInfo("AAPL", null, null, "SMART", "STK", "APPLE INC", null, null,
                new ContractId(265598, "SMART"));

        new OptionQuoteRow(screen, stock, buttons, null) { };
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.earnings_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(IdRes.option_stats_container).getVisibility());
    }

    /** A screen showing the contract details' layout. */
    private static Activity detailsScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringResources.init(screen.getApplication());
        screen.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        screen.setContentView(atws.app.R.layout.contract_details_new);
        return screen;
    }

    private OptionsButtonsPanel buttons(Activity screen) {
        OptionsActions actions = (OptionsActions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OptionsActions.class}, (self, method, args) -> null);
        return new OptionsButtonsPanel((ViewGroup) screen.getWindow().getDecorView(), actions);
    }
}
