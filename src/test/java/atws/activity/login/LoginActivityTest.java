package atws.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.Account;
import account.AccountSubscription;
import account2.Control;
import atws.activity.account.AccountActivity;
import atws.activity.image.WelcomeActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.quotes.QuotesActivity;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * The login screen refuses what it must: empty fields start no login, and a wrong password on the trading stand-in
 * is refused with the server's reason shown, the screen staying for another try; the login's progress dialog shows
 * while it logs in and goes with the refusal. A login on the Paper tab gets the user's paper accounts from the
 * stand-in, and bob's two reach the order's account box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class LoginActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.launch();
        screen.await(WelcomeActivity.class, 30000);
        screen.tap("tradeButton");
        screen.await(LoginActivity.class, 10000);
        // the screen is set up whole on this read-only start (its title bar's back to Welcome shows, the last part set
        // up), the SSL switch on by default
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_navigation: ←"));
        assertTrue(((android.widget.CompoundButton) screen.view("useSslSwitch")).isChecked());

        screen.tap("log_in_btn_id");
        screen.settle(3000);
        // nothing typed: no connection is made
        assertTrue(screen.activity() instanceof LoginActivity);
        assertFalse(Control.getInstance().isConnected());

        screen.type("edit_username", "alice");
        screen.type("edit_password", "wrong-pass");
        screen.tap("log_in_btn_id");
        screen.settle(8000);
        assertTrue(screen.show(), screen.show().contains("Invalid user name or password"));
        assertTrue(screen.activity() instanceof LoginActivity);
        assertFalse(Control.getInstance().isLoggedIn());
        // an ordinary login asks full access: it sends no read-only mode
        assertFalse(Control.getInstance().isReadOnlyLogin());
        // the login's progress dialog showed while it logged in, and went with the refusal
        android.app.Dialog progress = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof atws.shared.dialog.ProgressDialog ? dialog : progress;
        }
        assertTrue(screen.show(), progress != null && !progress.isShowing());

        // with the SSL switch off the login offers no SSL: fay's SSL-only host asks to turn SSL on; Yes logs in with SSL
        screen.tap("OK");
        screen.tap("useSslSwitch");
        screen.type("edit_username", "fay");
        screen.type("edit_password", "fay-pass-6");
        screen.tap("log_in_btn_id");
        screen.settle(8000);
        assertTrue(screen.show(), screen.show().contains("Connect with SSL?"));
        screen.tap("Yes");
        screen.await(AuthActivity.class, 30000);
        assertTrue(screen.show(), Control.getInstance().getLoginFeatureIds().contains(login.Capabilities.SSL));
        screen.tap("auth_read_only_submit");
        screen.await(QuotesActivity.class, 30000);
        atws.app.AppInstance.getInstance().getLoginController().logout();
        screen.await(LoginActivity.class, 10000);

        // the Paper tab: the stand-in answers bob's paper accounts, and both reach the order's account box
        screen.tap("Paper");
        screen.type("edit_username", "bob");
        screen.type("edit_password", "bob-pass-2");
        screen.tap("log_in_btn_id");
        screen.await(QuotesActivity.class, 30000);
        assertEquals("DU1000002", Control.getInstance().getSelectedAccount().getName());
        Activity top = screen.activity();
        top.startActivity(new Intent(top, OrderEditActivity.class).putExtra("atws.act.contractdetails.orderSide", 'B')
                .putExtra("atws.contractdetails.data", new ContractSelectedParcelable("MSFT", "STK", "NASDAQ", null,
                        "MICROSOFT CORP", null, "MSFT", null, "272093@NASDAQ")));
        screen.await(OrderEditActivity.class, 10000);
        screen.settle(3000);
        Adapter box = ((Spinner) screen.view("acc_spinner")).getAdapter();
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < box.getCount(); i++) {
            accounts.add(((Account) box.getItem(i)).getName());
        }
        assertEquals(Arrays.asList("DU1000002", "DU1000003"), accounts);
        // a choice there selects the account, and the account screen's record is the selected account's
        ((Spinner) screen.view("acc_spinner")).setSelection(1);
        screen.settle(2000);
        assertEquals("DU1000003", Control.getInstance().getSelectedAccount().getName());
        top = screen.activity();
        top.startActivity(new Intent(top, AccountActivity.class));
        screen.await(AccountActivity.class, 10000);
        screen.settle(3000);
        assertTrue(screen.show(), screen.show().contains("account_name: DU1000003"));
        assertEquals("DU1000003", Control.getInstance().findContractSimple(AccountSubscription.ACCOUNT_KEY_10).getSymbol());
    }
}
