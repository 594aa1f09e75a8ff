package atws.shared.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AlvoVik.IbKeyClient;
import AlvoVik.IbKeyClientTest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import account2.Control;

import atws.app.TwsClient;
import atws.ibkey.model.IbKeyModelBase;
import atws.shared.AppResources.IdRes;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.TestScreens;

import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;
import com.connection.connect.ConnectionAddress;

import java.io.File;
import java.util.Date;

import login.ResponseSink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ibkey.IbKeyServer;
import stub.server.TradingServer;

/**
 * The second factor of a login to the trading stand-in: the panel that takes a code card's answer, and IB Key on this
 * phone (against the IB Key stand-in) answering the login's challenge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecondFactorTest {
    private static final int PASSCODE = 1;
    private static final int SECURITY_CODE = 2;
    private static final int CHALLENGE = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private TradingServer server;
    private Host host;

    /** The auth screen's side of the panel: its views, the challenge, and what the user answered. */
    private static class Host implements AuthLogic.AuthHost {
        final LinearLayout panel;
        StringChallengeRequest challenge;
        String passcode;
        boolean changeDevice;
        Intent launched;

        Host(Activity activity) {
            panel = new LinearLayout(activity);
            int[] ids = {IdRes.adds_text_view, IdRes.adds_container, IdRes.close_button_id, IdRes.challenge_txt, IdRes.text_bingo_message_txt,
                    IdRes.text_index_numbers, IdRes.button_submit, IdRes.button_cancel, IdRes.auth_read_only_submit, IdRes.auth_read_only_panel,
                    IdRes.ro_info, IdRes.auth_change_device, IdRes.no_dsa_message, IdRes.sdsa, PASSCODE, SECURITY_CODE, CHALLENGE};
            for (int id : ids) {
                TextView view = id == PASSCODE || id == SECURITY_CODE ? new EditText(activity) : new TextView(activity);
                view.setId(id);
                panel.addView(view);
            }
        }

        TextView view(int id) {
            return (TextView) panel.findViewById(id);
        }

        public int getAuthCodeFieldId() { return PASSCODE; }
        public int getSecurityCodeFieldId() { return SECURITY_CODE; }
        public View getView2() { return panel; }
        public void onPasscodeEntered(String passcode) { this.passcode = passcode; }
        public StringChallengeRequest getAuthToken() { return challenge; }
        public int getBingoImageId() { return 0; }
        public int getChallengeTextId() { return CHALLENGE; }
        public void onSubmitReadOnly() { }
        public void onChangeDevice() { changeDevice = true; }
        public void launchIntent(Intent intent) { launched = intent; }
        public Activity getActivity() { return (Activity) panel.getContext(); }
    }

    private static ExtendedChallengeRequest challenge(final String challenge, final String verifier, final int tokenSubType) {
        return new ExtendedChallengeRequest("alice") {
            public String getChallenge() { return challenge; }
            public String getVerifier() { return verifier; }
            public int getSmsType() { return tokenSubType; }
            public void onResponse(String response) { }
        };
    }

    @Before
    public void logIn() throws Exception {
        TestScreens.startApp(app, Activity.class);
        server = new TradingServer(new File("stubs/data"), 0);
        server.start();
        Control control = Control.getInstance();
        control.connect(new ConnectionAddress("localhost", server.getPort()), new ResponseSink("alice", "alice-pass-1"));
        for (long end = System.currentTimeMillis() + 10000; !control.isLoggedIn() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(control.isLoggedIn());
        host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void logOut() throws Exception {
        Control.getInstance().disconnect("test ended", false);
        server.close();
    }

    /** A six-digit challenge asks for the card's code and a security code; both go back as one answer. */
    @Test
    public void panelTakesCodeAndSecurityCode() {
        host.challenge = challenge("123 456", null, 0);
        AuthLogic logic = new AuthLogic(host, null, new int[] {IdRes.auth_read_only_panel}, new int[0], 4, false);
        logic.refreshChallenge();
        assertEquals("Challenge: 123 456", host.view(CHALLENGE).getText().toString());
        TextView securityCode = host.view(SECURITY_CODE);
        assertEquals(View.VISIBLE, securityCode.getVisibility());
        assertFalse(securityCode.isEnabled());

        host.view(PASSCODE).setText("12345");
        assertTrue(securityCode.isEnabled());
        securityCode.setText("678");
        logic.onSubmitClick();
        assertEquals("12345678", host.passcode);
    }

    /**
     * A challenge for IB Key (token sub type 2) that the IB Key server made for this phone opens the IB Key challenge
     * screen; one made for another phone does not pass. The answer the IB Key app hands back goes to the login, or asks
     * for another device.
     */
    @Test
    public void ibKeyOnThisPhoneAnswersTheChallenge() throws Exception {
        IbKeyServer ibKey = IbKeyServer.start();
        System.setProperty("ibkey.port", String.valueOf(ibKey.getPort()));
        try {
            AppPersistentSettings.instance.put("INSTANCE_ID", "phone-uuid-1");
            IbKeyClient api = IbKeyModelBase.createDefaultApi();
            IbKeyClientTest.enable(api, ibKey, "alice", "alice-secret-1");
            IbKeyClientTest.Got got = new IbKeyClientTest.Got();
            api.syncServerTime(false, ibKey.startSeamless("alice"), new Date(), got);
            String challenge = (String) got.values.get(0);
            String verifier = (String) got.values.get(1);
            new TwsClient();
            host.challenge = challenge(challenge, verifier, 2);
            AuthLogic logic = new AuthLogic(host, null, new int[] {IdRes.auth_read_only_panel}, new int[0], 4, false);
            logic.refreshChallenge();
            logic.doOnePass2();
            assertEquals(challenge, host.launched.getStringExtra("atws.auth.challenge"));
            assertEquals(verifier, host.launched.getStringExtra("atws.auth.verifier"));
            AppPersistentSettings.instance.put("INSTANCE_ID", "phone-uuid-2");
            assertFalse(DsaManager.authenticateIbKey(challenge, verifier));

            DsaManager.processSdsaResponse2(Uri.parse("ibtws://DSA/" + DsaManager.encodeBase64("{\"resp\":\"13572468\"}")), host);
            assertEquals("13572468", host.passcode);
            DsaManager.processSdsaResponse2(Uri.parse("ibtws://DSA/" + DsaManager.encodeBase64("{\"chgdev\":\"pressed\"}")), host);
            assertTrue(host.changeDevice);
        } finally {
            System.clearProperty("ibkey.port");
            ibKey.stop();
        }
    }
}
