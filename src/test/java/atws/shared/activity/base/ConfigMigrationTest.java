package atws.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.TradingSessionTest;
import atws.app.TwsClient;
import atws.shared.persistent.PrefsStorage;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import auth.session.LoginData;
import login.LoginParams;
import stub.server.TradingServer;
import utils.MessageBuilder;

/**
 * The prod and paper config migration after a login with a paper user: a config kept under the user's plain name
 * moves to its encrypted name, and the paper user's settings are taken into the prod user's empty config; then
 * the watchlists are compared (no cloud: the kept ones stay) and the migration is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigMigrationTest {

    /** The app after a login of the prod user alice with the paper user alicepaper. */
    private static Application loggedInWithPaperUser() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = screen.getApplication();
        TestServices services = new TestServices();
        services.application = app;
        services.activity = screen;
        TwsClient client = new TwsClient();
        services.controller = client;
        ServiceLocator.setProvider(services);
        Map<String, String> params = new HashMap<>();
        params.put("prodUser", "alice");
        params.put("paperUser", "alicepaper");
        client.setLoginData(new LoginData(new LoginParams(params)));
        return app;
    }

    private static PrefsStorage config(Application app, String user) {
        return new PrefsStorage(UserPersistentStorage.storageKey(MessageBuilder.toEncryptedName(user)), app);
    }

    private static void migrate() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new ConfigMigrationState(new BaseActivity<Activity>()).start(() -> done.set(true));
        TradingSessionTest.await(done::get);
        assertTrue(done.get());
    }

    @Test
    public void paperSettingsMoveToTheEncryptedProdConfig() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            Application app = loggedInWithPaperUser();
            assertTrue(app.getSharedPreferences(UserPersistentStorage.storageKey("alicepaper"), Context.MODE_PRIVATE).edit()
                    .putString("TIME_ZONE", "Europe/London").putString("PAPER_ONLY", "x").commit());
            File legacy = new File(ConfigMigrationState.getConfigPath("alicepaper"));
            assertTrue(legacy.exists());

            migrate();
            assertFalse(legacy.exists());
            assertEquals("Europe/London", config(app, "alicepaper").getString("TIME_ZONE", null));
            PrefsStorage prod = config(app, "alice");
            assertEquals("Europe/London", prod.getString("TIME_ZONE", null));
            assertFalse(prod.contains("PAPER_ONLY"));
        } finally {
            TradingSessionTest.logOut(server);
        }
    }

    /**
     * The watchlists of an applicant's paper login: the paper watchlists are taken only when the paper timestamp
     * is newer than the prod one by more than ten seconds.
     */
    @Test
    public void watchlistsMoveOnlyWhenNewerBeyondTheTolerance() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            Application app = loggedInWithPaperUser();
            long paperTime = 1_700_000_000_000L;
            PrefsStorage paper = config(app, "alicepaper");
            paper.put("quotes", "paper pages");
            paper.put("PAPER_USER_LOGGED_IN_AS_APPLICANT", true);
            PrefsStorage prod = config(app, "alice");
            prod.put("WATCH_LIST_CHANGE_TIMESTAMP", paperTime);

            paper.put("WATCH_LIST_CHANGE_TIMESTAMP", paperTime + 5000);
            migrate();
            assertFalse(prod.contains("quotes"));

            paper.put("WATCH_LIST_CHANGE_TIMESTAMP", paperTime + 20000);
            migrate();
            assertEquals("paper pages", prod.getString("quotes", null));
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
