package atws.activity.ibkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AlvoVik.Environment;
import AlvoVik.IbKeyClient;
import AlvoVik.IbKeyClientTest;
import AlvoVik.SecondFactorType;

import account2.Control;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import atws.activity.ibkey.challenge.IbKeyChallengeActivity;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.activity.image.WelcomeActivity;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.ibkey.model.IbKeyPlatformAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ibkey.IbKeyServer;

/**
 * The IB Key screens' jobs as the program opens them (its Welcome screen, a pushed charge's notification), against the
 * IB Key stand-in on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class IbKeyScreensTest {
    private static final String PIN = "1357";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen();
    private IbKeyServer server;

    @Before
    public void startServer() throws Exception {
        server = IbKeyServer.start();
        System.setProperty("ibkey.port", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("ibkey.port");
        server.stop();
    }

    private IbKeyClient client() {
        return new IbKeyClient(Environment.LOCAL_DEV, new IbKeyPlatformAccessor(app));
    }

    /** alice enabled on this phone through the enable-user screens, which leave her card known to it. */
    private String enableAlice() throws Exception {
        enable("alice", "alice-secret-1");
        tap("add_phone_btn");
        type("localeInputLayout", "United States");
        type("phoneNumberInputLayout", "+15550100");
        tap("activationButton");
        type("activation_code_holder", server.sentCode("alice"));
        activate();
        return client().getStoredDebitCards2(false, new IbKeyPlatformAccessor(app)).get(0).prn;
    }

    /** The program's start up to its Welcome screen. */
    private void start() throws Exception {
        screen.launch();
        assertTrue(screen.await(WelcomeActivity.class, 30000) instanceof WelcomeActivity);
    }

    /** The program started (again: Welcome shows what this phone has now), then a tap on its Welcome screen. */
    private void welcome(String button) throws Exception {
        start();
        tap(button);
    }

    private void tap(String what) throws Exception {
        try {
            screen.tap(what);
        } catch (IllegalArgumentException e) {
            throw new AssertionError(e.getMessage() + "\n" + screen.show());
        }
    }

    private void type(String holder, String text) throws Exception {
        tap(holder);
        ((TextInputLayout) screen.view(holder)).getEditText().setText(text);
        screen.settle(1000);
    }

    private String text(String id) {
        return ((TextView) screen.view(id)).getText().toString();
    }

    private int spendable(String prn) {
        IbKeyClientTest.Got got = new IbKeyClientTest.Got();
        client().queryWithTimestamp(false, PIN, prn, null, got);
        return (Integer) got.values.get(0);
    }

    @Test
    public void helpOpensWithItsText() throws Exception {
        enableAlice();
        welcome("authenticateButton");
        assertTrue(screen.show(), text("contentTextView").contains("answers the challenge of a login"));
    }

    @Test
    public void pinAndChallengeGiveTheCodeTheServerTakesAndAWrongPinOneItRefuses() throws Exception {
        enableAlice();
        assertNull(answer(PIN).error);
        assertNotNull(answer("8642").error);
    }

    /** A web login of alice asks for IB Key; the challenge screen answers with the PIN; the code goes back to the login. */
    private IbKeyClientTest.Got answer(String pin) throws Exception {
        IbKeyClientTest.Got got = new IbKeyClientTest.Got();
        IbKeyClient web = client();
        web.authenticate(false, "alice", "alice-secret-1", got);
        screen.activity().startActivity(new Intent(screen.activity(), IbKeyChallengeActivity.class));
        screen.await(IbKeyChallengeActivity.class, 5000);
        type("challenge_holder", (String) got.values.get(got.values.size() - 2));
        type("pin_holder", pin);
        tap("generate_btn");
        web.authenticateWithCallback(false, text("passcode_text"), SecondFactorType.IBKEY_ANDROID, got);
        screen.back();
        return got;
    }

    @Test
    public void pinChangedThenTheNewPinAnswersAChallengeAndTheOldOneNot() throws Exception {
        enableAlice();
        start();
        screen.activity().startActivity(new Intent(screen.activity(), IbKeyChallengeActivity.class));
        screen.await(IbKeyChallengeActivity.class, 5000);
        tap("change_pin_link");
        for (String pin : new String[] {PIN, "2468", "2468"}) {
            type("pinHolder", pin);
            tap("disable_btn");
        }
        assertEquals(screen.show(), "Change PIN", text("titleTextView"));
        tap("positiveButton");
        assertNull(answer("2468").error);
        assertNotNull(answer(PIN).error);
    }

    @Test
    public void cardPreauthorizedForAnAmountAtAMerchantWithThePin() throws Exception {
        String prn = enableAlice();
        welcome("debitCardButton");
        tap("preAuthButton");
        type("amountHolder", "100");
        tap("actionButton");
        type("pinHolder", PIN);
        tap("authorizeButton");
        assertEquals(screen.show(), "Pre-authorization received", text("titleTextView"));
        assertEquals(2400, spendable(prn));
    }

    @Test
    public void howMuchCanISpendShowsTheCardsBalance() throws Exception {
        enableAlice();
        welcome("debitCardButton");
        tap("checkButton");
        type("pinHolder", PIN);
        tap("disable_btn");
        assertTrue(screen.show(), text("availableAmount").contains("2500"));
    }

    @Test
    public void cardDisabledThenEnabledWithThePin() throws Exception {
        String prn = enableAlice();
        welcome("debitCardButton");
        tap("disableRow");
        tap("button1");
        type("pinHolder", PIN);
        tap("disable_btn");
        assertNotNull(screen.show(), screen.view("cardDisabledTextView"));
        assertEquals(0, spendable(prn));
        tap("disableRow");
        type("pinHolder", PIN);
        tap("disable_btn");
        assertNotNull(screen.show(), screen.view("preAuthButton"));
        assertEquals(2500, spendable(prn));
    }

    @Test
    public void pushedChargeApprovedWithThePin() throws Exception {
        screen.serve(); // the trading stand-in, where the login screen that Trade opens points
        String prn = enableAlice();
        welcome("tradeButton");
        assertTrue(server.pushCardCharge("alice", "Corner Shop", "40", "USD"));
        openPushed();
        assertEquals(screen.show(), "40 USD", text("amountTextView"));
        tap("authorizeButton");
        type("pinHolder", PIN);
        tap("authorizeButton");
        assertEquals(screen.show(), "Authorization successful", text("titleTextView"));
        assertEquals(2460, spendable(prn));
    }

    /** The pushed message's notification, opened. */
    private void openPushed() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 5000; shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end; ) {
            screen.settle(100);
        }
        Intent push = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        screen.activity().startActivity(push);
        screen.settle(3000);
    }

    /** A login pushed to alice's phone waits for IB Key: a wrong PIN's code is refused by the server, and the screen says so. */
    @Test
    public void pushedLoginAnsweredWithAWrongPinShowsTheRefusal() throws Exception {
        screen.serve(); // the trading stand-in, where the login screen that Trade opens points
        enableAlice();
        welcome("tradeButton");
        server.pushLogin("alice");
        openPushed();
        type("pin_holder", "8642");
        tap("generate_btn");
        screen.settle(3000);
        assertEquals(screen.show(), app.getString(R.string.IBKEY_ERROR_INVALID_CHALLENGE_RESPONSE), text("message"));
    }

    /** Welcome's register: the info, the login, the phones, then the activation code and the PIN. */
    private void enable(String user, String password) throws Exception {
        welcome("registerButton");
        tap("continue_btn");
        type("username_holder", user);
        type("password_holder", password);
        tap("actionButton");
    }

    private void activate() throws Exception {
        type("pin_holder", PIN);
        type("repeat_pin_holder", PIN);
        tap("actionButton");
        assertEquals(screen.show(), "IB Key Enabled", text("titleTextView"));
        assertTrue(IbKeyClient.readAppActivatedPref(false, new IbKeyPlatformAccessor(app)));
    }

    @Test
    public void userEnabledWithLoginAnAddedPhoneItsCodeAndAPin() throws Exception {
        enable("alice", "alice-secret-1");
        tap("add_phone_btn");
        type("localeInputLayout", "United States");
        type("phoneNumberInputLayout", "+15550100");
        tap("activationButton");
        type("activation_code_holder", server.sentCode("alice"));
        activate();
    }

    @Test
    public void secondFactorAskedAtLoginThenTheUserEnabled() throws Exception {
        enable("carol", "carol-secret-3");
        type("code_holder", server.sentCode("carol"));
        tap("actionButton");
        type("activation_code_holder", server.sentCode("carol"));
        activate();
    }

    /** kai's login asks for IB Key: the challenge screen opens with the trading server's challenge, the PIN answers it. */
    @Test
    public void loginPassesItsSecondFactorWithIbKeyOnThisPhone() throws Exception {
        enable("kai", "kai-secret-9");
        tap("add_phone_btn");
        type("localeInputLayout", "United States");
        type("phoneNumberInputLayout", "+15550144");
        tap("activationButton");
        type("activation_code_holder", server.sentCode("kai"));
        activate();
        screen.serve();
        try {
            welcome("tradeButton");
            screen.await(atws.activity.login.LoginActivity.class, 10000);
            screen.type("edit_username", "kai");
            screen.type("edit_password", "kai-pass-9");
            tap("log_in_btn_id");
            assertTrue(screen.show(), screen.await(IbKeyChallengeActivity.class, 30000) instanceof IbKeyChallengeActivity);
            type("pin_holder", PIN);
            tap("generate_btn");
            for (long end = System.currentTimeMillis() + 30000; !Control.getInstance().isLoggedIn() && System.currentTimeMillis() < end; ) {
                screen.settle(500);
            }
            assertTrue(screen.show(), Control.getInstance().isLoggedIn());
        } finally {
            screen.close();
        }
    }

    @Test
    public void recoveredAfterThePhoneLostItsData() throws Exception {
        enableAlice();
        app.getSharedPreferences("ibkey.pref.storage", 0).edit().clear().commit();
        for (String file : app.fileList()) {
            app.deleteFile(file);
        }
        // as the login options offer it
        IbKeyRecoveryActivity.start(screen.activity(), false);
        screen.settle(3000);
        tap("recover_btn");
        tap("continue_btn");
        type("username_holder", "alice");
        type("password_holder", "alice-secret-1");
        tap("actionButton");
        type("activation_code_holder", server.sentCode("alice"));
        type("pin_holder", PIN);
        tap("actionButton");
        assertEquals(screen.show(), "IB Key Recovered", text("titleTextView"));
        assertTrue(IbKeyClient.readAppActivatedPref(false, new IbKeyPlatformAccessor(app)));
    }
}
