package atws.shared.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import account2.TradingSessionTest;
import atws.shared.activity.base.BaseActivity;
import atws.shared.resources.StringResources;
import conditions.ConditionData;
import conditions.ConditionType;
import conditions.MethodType;
import stub.server.TradingServer;

/**
 * The alert editor's page saves a new alert on the stand-in and closes its screen, loads an alert by its id, changes
 * it while the screen stays, and shows why an alert without a valid condition is not saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertEditPresenterTest {

    @Test
    public void alertIsSavedLoadedAndAnInvalidOneRefused() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            StringResources.init(RuntimeEnvironment.getApplication());
            BaseActivity<Activity> page = new BaseActivity<>();
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            page.attachActivity(screen);
            AlertEditPresenter presenter = new AlertEditPresenter(page);

            ConditionData alert = new ConditionData();
            alert.setName("MSFT below 400");
            ConditionData.ConditionDataItem price = new ConditionData.ConditionDataItem();
            price.setType(ConditionType.PRICE.code());
            price.setContract("272093@NASDAQ");
            price.setMethod(MethodType.LAST.code());
            price.setOperator("<=");
            price.setValue("400");
            alert.getConditions().add(price);
            presenter.save(alert, true);
            TradingSessionTest.await(() -> screen.isFinishing());
            assertTrue(screen.isFinishing());
            Long id = presenter.changeRequest.getSavedAlert().getId();
            assertNotNull(id);

            AlertEditPresenter editor = new AlertEditPresenter(page);
            editor.setAlertId(id);
            editor.requestDetails();
            TradingSessionTest.await(() -> editor.getAlert() != null);
            assertEquals("MSFT below 400", editor.getAlert().getName());
            assertEquals("<=", ((ConditionData.ConditionDataItem) editor.getAlert().getConditions().get(0)).getOperator());

            ConditionData changed = editor.getAlert();
            changed.setName("MSFT below 390");
            final AtomicInteger done = new AtomicInteger();
            editor.changeAlert(true, changed, false, null, done::incrementAndGet);
            TradingSessionTest.await(() -> {
                ShadowLooper.idleMainLooper();
                return done.get() > 0;
            });
            assertEquals(1, done.get());
            AlertEditPresenter reloaded = new AlertEditPresenter(page);
            reloaded.setAlertId(id);
            reloaded.requestDetails();
            TradingSessionTest.await(() -> reloaded.getAlert() != null);
            assertEquals("MSFT below 390", reloaded.getAlert().getName());

            editor.save(new ConditionData(), false);
            ShadowLooper.idleMainLooper();
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(refused);
            assertEquals(editor.changeRequest.getFailureReason(), Shadows.shadowOf(refused).getMessage().toString());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
