package atws.shared.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import account2.FractionalPrice;
import account2.TradingSessionTest;
import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import stub.server.TradingServer;

/**
 * A price condition's contract loads its price rules from the stand-in: a saved price text is read by those rules,
 * a contract picked anew starts from the rules' price; a contract without rules shows the server's reason and, once
 * read, leaves the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractConditionModelTest {

    private final AtomicInteger refreshed = new AtomicInteger();
    private final AtomicInteger rulesChanged = new AtomicInteger();

    /** The condition editor as the model reports to it. */
    private final AlertEditorHost host = new AlertEditorHost() {
        @Override public void showMessage(String message) { }
        @Override public ContractSelectionView getContractView() { return null; }
        @Override public <T extends View> T findViewById(int id) { return null; }
        @Override public Intent getIntent() { return null; }
        @Override public void refresh() { refreshed.incrementAndGet(); }
        @Override public Activity getActivity() { return null; }
        @Override public FractionalPrice getSettings() { return null; }
        @Override public int getRequestCode() { return 0; }
        @Override public void onRulesChanged() { rulesChanged.incrementAndGet(); }
    };

    /** Waits until the editor was told of the rules the count of times. */
    private void awaitRefreshed(int count) throws Exception {
        TradingSessionTest.await(() -> {
            ShadowLooper.idleMainLooper();
            return refreshed.get() == count;
        });
        assertEquals(count, refreshed.get());
    }

    @Test
    public void rulesOfTheConditionsContractGiveItsPrice() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            ContractConditionModel model = new ContractConditionModel(new BaseActivity<Activity>(), host);
            model.initHandlers();
            model.setContract("8314@NYSE", "NYSE", "170.25");
            awaitRefreshed(1);
            assertTrue(model.isLoaded());
            assertEquals(170.25, model.getPrice(), 1e-9);
            // the price the condition's price list centres on: the contract's price
            assertEquals(170.25, model.convertPrice(model.getPrice()), 1e-9);
            assertNotNull(model.getRules());

            model.setContract("265598@NASDAQ", "NASDAQ", "1");
            assertEquals("8314@NYSE", model.getSymbol());

            model.setContractSelected(new ContractSelectedParcelable("AAPL", "STK", "NASDAQ", null, "APPLE INC", null, "AAPL",
                    null, "265598@NASDAQ"));
            awaitRefreshed(2);
            assertTrue(model.isLoaded());
            assertEquals("AAPL", model.getSymbol());
            assertEquals("APPLE INC NASDAQ", model.getExchange());
            assertEquals(model.orderRules.getLimitPrice(), model.getPrice(), 1e-9);
        } finally {
            TradingSessionTest.logOut(server);
        }
    }

    @Test
    public void aContractWithoutRulesShowsWhyAndLeavesTheEditor() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            BaseActivity<Activity> page = new BaseActivity<>();
            page.attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
            ContractConditionModel model = new ContractConditionModel(page, host);
            model.initHandlers();
            model.setContract("999@NOWHERE", "NOWHERE", "1");
            TradingSessionTest.await(() -> {
                ShadowLooper.idleMainLooper();
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && !(shown instanceof ProgressDialog);
            });
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No contract 999@NOWHERE.", Shadows.shadowOf(error).getMessage().toString());
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, rulesChanged.get());
            assertFalse(model.isLoaded());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
