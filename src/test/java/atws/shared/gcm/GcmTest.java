package atws.shared.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import atws.shared.services.TestScreens;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registration with Play services (its stand-in) and the pushed messages it hands to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        TestScreens.startApp(app, Activity.class);
    }

    /** A sender's registration id is asked for once and then reused; without a sender nothing registers. */
    @Test
    public void registersOnceForASender() {
        final List<String> results = new ArrayList<>();
        final String[] stored = new String[2];
        GcmRegistrationCallback callback = new GcmRegistrationCallback() {
            public String getSenderId() { return stored[0]; }
            public String getRegistrationId() { return stored[1]; }
            public void onRegistrationError(String senderId, String message) { results.add("error"); }
            public void onRegistrationComplete(String senderId, String registrationId, boolean newlyRegistered) {
                stored[0] = senderId;
                stored[1] = registrationId;
                results.add(newlyRegistered ? "new" : "reused");
            }
        };
        GcmRegistrationService.registerForGcmService("sender-1", callback);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(GcmRegistrationService.class, request).create().get().onHandleIntent(request);
        assertTrue(stored[1].endsWith(":sender-1"));

        GcmRegistrationService.registerForGcmService("sender-1", callback);
        assertNull(shadowOf(app).getNextStartedService());
        GcmRegistrationService.registerForGcmService("", callback);
        assertEquals("[new, reused, error]", results.toString());
        assertFalse(GcmRegistrationService.getState().isAvailable());
    }

    /**
     * A pushed message goes to the IB Key login, a card payment, a customer verification or an FYI, by its fields, in
     * that order: an IB Key login with card fields is only the login.
     */
    @Test
    public void pushedMessageIsRoutedByItsFields() throws Exception {
        String card = "\"debitcard.AMOUNT\":\"25\",\"debitcard.CURRENCY\":\"USD\",\"debitcard.MERCHANT_NAME\":\"ATM\","
                + "\"debitcard.PRN\":\"5000444455556666\",\"debitcard.TIME_SENT\":\"1\"";
        assertEquals("Log In", push("{\"AUTH_URL\":\"ibkey://sa2/localhost/sso/TestOcra/1\"," + card + "}", "KEY", "IbKeyNotificationId"));
        assertNull(notification("KEY", "IbKeyCardPreauthNotificationId"));
        assertEquals("Authorize transaction", push("{" + card + "}", "KEY", "IbKeyCardPreauthNotificationId"));
        assertEquals("Verification received", push("{\"custVerify.custVerifyCode\":\"4711\",\"custVerify.timestampForHash\":\"1\","
                + "\"custVerify.user_id\":\"alice\"}", "KEY", "IbKeyCustomerVerificationNotificationId"));
        assertEquals("Margin call", push("{\"ID\":\"fyi-1\",\"badge\":1}", "FYI", "fyi-1"));
    }

    private Notification notification(String tag, String id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id.hashCode());
    }

    /** Pushes the message as Play services hands it to the app, and gives the title of the notification it made. */
    private String push(String json, String tag, String id) throws Exception {
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender-1").putExtra("ibllc", json)
                .putExtra("title", "Margin call");
        Robolectric.buildService(GcmMessagesListenerService.class, message).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 5000; notification(tag, id) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        return notification(tag, id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
