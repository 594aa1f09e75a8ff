package AlvoVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import atws.ibkey.model.IbKeyPlatformAccessor;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.TestScreens;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ibkey.IbKeyServer;

/** Each job of IbKeyClient, on the app's IB Key platform, against the IB Key stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IbKeyClientTest {
    static final String PIN = "1357";
    private final Application app = RuntimeEnvironment.getApplication();
    private IbKeyServer server;
    private IbKeyPlatformAccessor phone;

    @Before
    public void startServer() throws Exception {
        server = IbKeyServer.start();
        System.setProperty("ibkey.port", String.valueOf(server.getPort()));
        TestScreens.startApp(app, Activity.class);
        phone = phone("phone-uuid-1");
    }

    /** The app's IB Key platform on a device of this id. */
    private IbKeyPlatformAccessor phone(String deviceId) {
        AppPersistentSettings.instance.put("INSTANCE_ID", deviceId);
        return new IbKeyPlatformAccessor(app);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("ibkey.port");
        server.stop();
    }

    private IbKeyClient client() {
        return new IbKeyClient(Environment.LOCAL_DEV, phone);
    }

    private Got enable(IbKeyClient client, String user, String password) {
        return enable(client, server, user, password);
    }

    /** First activation: password, the phone the code goes to, the code and the PIN. */
    public static Got enable(IbKeyClient client, IbKeyServer server, String user, String password) {
        Got got = new Got();
        client.authenticate(false, user, password, got);
        AuthDevice phoneOnFile = ((List<AuthDevice>) got.last()).get(0);
        client.submitForm(false, phoneOnFile.phoneNumber, phoneOnFile.type, phoneOnFile.countryCode, got);
        client.verifyCode(false, server.sentCode(user), PIN, got);
        assertNull(got.error);
        return got;
    }

    private String answer(IbKeyClient client, String pin, String challenge, String verifier) {
        Got got = new Got();
        client.activate(false, false, pin, challenge, verifier, got);
        return (String) got.last();
    }

    @Test
    public void enablesUser() {
        Got got = enable(client(), "alice", "alice-secret-1");
        assertNull(got.error);
        assertEquals(Arrays.asList(true, true, "+15550100", true), got.values.subList(1, 5));
        assertTrue(IbKeyClient.readAppActivatedPref(false, phone));
    }

    @Test
    public void addsUserOnActivatedDevice() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.loginWithCache(false, "bob", "bob-secret-2", got);
        client.submitForm(false, "+15550111", PhoneType.MOBILE_WORK, "US", got);
        client.deactivate(false, server.sentCode("bob"), PIN, got);
        assertNull(got.error);
        assertEquals(true, got.last());
    }

    @Test
    public void answersChallengeWithOneTimeCode() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.authenticate(false, "alice", "alice-secret-1", got);
        assertEquals(SecondFactorType.IBKEY_ANDROID, got.last());
        String code = answer(client, PIN, (String) got.values.get(got.values.size() - 2), null);
        client.authenticateWithCallback(false, code, SecondFactorType.IBKEY_ANDROID, got);
        assertNull(got.error);
        assertEquals(1, ((List<?>) got.last()).size());
    }

    @Test
    public void wrongPinReadsNoKeyAndItsDecoyCodeIsRefused() throws Exception {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.activate(false, false, "9999", "123456", null, got);
        assertEquals(ErrorCode.FAILED_TO_READ_DATA, got.error);

        String url = server.startSeamless("alice");
        client.syncServerTime(false, url, new Date(), got);
        client.activate(false, true, "9999", (String) got.values.get(0), (String) got.values.get(1), got);
        client.updateUuid(false, (String) got.last(), got);
        assertEquals(ErrorCode.INVALID_CHALLENGE_RESPONSE, got.error);
        assertFalse(server.isSeamlessDone(url));
    }

    @Test
    public void changesPin() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.changePin2(false, "alice", "phone-uuid-1", PIN, "2468", got);
        assertNull(got.error);
        assertEquals(true, got.last());
        assertEquals(8, answer(client, "2468", "654 321", null).length());
        client.activate(false, false, PIN, "654321", null, got);
        assertEquals(ErrorCode.FAILED_TO_READ_DATA, got.error);
    }

    @Test
    public void verifiesCustomer() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.requestPinReset(false, PIN, "1234", "19800101", "blue", got);
        client.requestPinReset(false, PIN, "1234", "19800101", "green", got);
        assertNull(got.error);
        assertEquals(Arrays.asList(true, false), got.values);
    }

    @Test
    public void preauthorizesLocksAndTellsWhatCardCanSpend() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.reportToServer2(false, PIN, got);
        String prn = client.getStoredDebitCards2(false, phone).get(0).prn;
        assertEquals(2, client.getDebitCardMerchants(false, phone).size());

        client.authorizeWithPin(false, "USD", "100", prn, ActivationMethod.ONLINE, "ATM", PIN, got);
        assertTrue(Long.parseLong((String) got.last()) > System.currentTimeMillis());
        client.queryWithTimestamp(false, PIN, prn, null, got);
        assertEquals(2400, got.values.get(got.values.size() - 3));
        client.submitPin(false, PIN, prn, true, got);
        assertTrue(client.getStoredDebitCards2(false, phone).get(0).locked);
        client.queryWithTimestamp(false, PIN, prn, null, got);
        assertEquals(0, got.values.get(got.values.size() - 3));
        client.submitPin(false, PIN, prn, false, got);
        client.queryWithTimestamp(false, PIN, prn, null, got);
        assertEquals(2400, got.values.get(got.values.size() - 3));
        assertNull(got.error);
    }

    @Test
    public void recoversLostLocalData() {
        enable(client(), "alice", "alice-secret-1");
        app.getSharedPreferences("ibkey.pref.storage", 0).edit().clear().commit();
        for (String file : app.fileList()) {
            app.deleteFile(file);
        }
        phone = phone("phone-uuid-1");
        IbKeyClient client = client();
        Got got = new Got();
        client.fetchRecoveryInfo(false, got);
        assertEquals(Arrays.asList(true, false), got.values);
        client.startRecovery2(false, "alice", "alice-secret-1", got);
        client.continueRecovery(false, server.sentCode("alice"), PIN, got);
        assertNull(got.error);
        assertTrue(IbKeyClient.readAppActivatedPref(false, phone));
        assertEquals(8, answer(client, PIN, "111 222", null).length());
    }

    @Test
    public void recoversFromChangedDeviceId() {
        enable(client(), "alice", "alice-secret-1");
        phone = phone("phone-uuid-2");
        IbKeyClient client = client();
        Got got = new Got();
        assertTrue(client.checkUuidStatus(false));
        assertFalse(IbKeyClient.readAppActivatedPref(false, phone));
        client.startUuidRecovery(false, "alice", "alice-secret-1", got);
        client.continueRecovery(false, server.sentCode("alice"), PIN, got);
        assertNull(got.error);
        client.authenticate(false, "alice", "alice-secret-1", got);
        client.authenticateWithCallback(false, answer(client, PIN, (String) got.values.get(got.values.size() - 2), null),
                SecondFactorType.IBKEY_ANDROID, got);
        assertNull(got.error);
    }

    @Test
    public void authenticatesSeamlessly() throws Exception {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        String url = server.startSeamless("alice");
        Got got = new Got();
        client.syncServerTime(false, url, new Date(), got);
        String code = answer(client, PIN, (String) got.values.get(0), (String) got.values.get(1));
        client.updateUuid(false, code, got);
        assertNull(got.error);
        assertTrue(server.isSeamlessDone(url));
    }

    @Test
    public void readsDeliveredData() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.queryStatus(false, "DD-1001", got);
        assertEquals("PWD_RESET", got.last());
        client.queryDetails(false, answer(client, PIN, (String) got.values.get(0), null), got);
        DataDeliveryResult result = (DataDeliveryResult) got.last();
        assertEquals("TEMP_PASSWORD=tmp-7F3K-Q9", result.nameCd2 + "=" + result.value2);
    }

    @Test
    public void migratesFromStandaloneApp() throws Exception {
        migrates("{\"Serial\":\"40000001\",\"K\":\"8f2c1b9a7d6e5f4031a2b3c4d5e6f708192a3b4c\",\"Counter\":\"7\"}");
    }

    @Test
    public void migratesKeysStoredUnderTheOwnNames() throws Exception {
        migrates("{\"ocraKey\":\"8f2c1b9a7d6e5f4031a2b3c4d5e6f708192a3b4c\",\"serialNo\":\"40000001\",\"counter\":7}");
    }

    private void migrates(String keys) throws Exception {
        phone = phone("standalone-device-uuid");
        String salt = new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest((Build.SERIAL + "31" + "standalone-device-uuid").getBytes())).toString(16);
        String key = HashUtils.deriveScryptKey("2468", salt, false, false, phone).toString(16);
        String exported = HashUtils.encrypt(key, keys, salt, phone);
        Got got = new Got();
        client().reportDetails(false, exported, "standalone-device-uuid", "2468", got);
        assertNull(got.error);
        assertEquals("5000444455556666", ((List<Account>) got.values.get(1)).get(0).prn);
        assertTrue(IbKeyClient.readAppActivatedPref(false, phone));
    }

    @Test
    public void fetchesCustomHelp() {
        IbKeyClient client = client();
        enable(client, "alice", "alice-secret-1");
        Got got = new Got();
        client.requestInfo(false, PIN, "de", got);
        assertTrue(((String) got.last()).matches("Rufen .* IB Key serial: 5\\d+"));
    }

    /** Records what each callback hands over, and the last error. */
    public static final class Got implements InitCallback, AuthCallback, StatusCallback, StringCallback, StringCallback2, ActivateCallback,
            BooleanStringCallback, IntStringLongCallback, ListCallback, SeamlessCallback, RecoveryInfo, StringPairCallback,
            DeviceRecordCallback {
        public final List<Object> values = new ArrayList<>();
        public ErrorCode error;

        public Object last() {
            return values.get(values.size() - 1);
        }

        private void add(Object... got) {
            values.addAll(Arrays.asList(got));
        }

        public void onError(ErrorCode errorCode) { error = errorCode; }
        public void onSecondFactorTypes(ArrayList<SecondFactorType> types) { add(types); }
        public void onIbtkChallenge(boolean hasDynamicAuthenticator) { add(hasDynamicAuthenticator); }
        public void onBingoChallenge(boolean hasDynamicAuthenticator, String challenge, String imageUrl) { add(challenge, imageUrl); }
        public void onSwtkChallenge(boolean hasDynamicAuthenticator) { add(hasDynamicAuthenticator); }
        public void onSwcrChallenge(boolean hasDynamicAuthenticator, String challenge, SecondFactorType type) { add(challenge, type); }
        public void onSmsChallenge(boolean hasDynamicAuthenticator) { add(hasDynamicAuthenticator); }
        public void onPhoneNumbers(ArrayList<AuthDevice> phones) { add(phones); }
        public void onSuccess(ArrayList<AuthDevice> availableMethods) { add(availableMethods); }
        public void onComplete(boolean success) { add(success); }
        public void onResult(boolean success, boolean correctValue, String valueReturned) { add(success, correctValue, valueReturned); }
        public void onString(String data) { add(data); }
        public void onResponse(String response) { add(response); }
        public void onBooleanString(boolean success, String extra) { add(success, extra); }
        public void onIntStringLong(int code, String value, long data) { add(code, value, data); }
        public void onLists(boolean success, ArrayList<Account> accounts, ArrayList<DebitCardMerchant> merchants) { add(success, accounts, merchants); }
        public void onChallenge(String challenge, String verifier) { add(challenge, verifier); }
        public void onTwsChallenge(String challenge, String callbackUrl, String verifier, boolean changeDeviceEnabled) { add(challenge, callbackUrl); }
        public void onSuccess(boolean hasDynamicAuthenticator, boolean fromStandalone) { add(hasDynamicAuthenticator, fromStandalone); }
        public void onStringPair(String first, String second) { add(first, second); }
        public void onDeviceRecord(DataDeliveryResult result) { add(result); }
    }
}
