package atws.activity.webdrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static account2.TradingSessionTest.await;
import static account2.TradingSessionTest.logIn;
import static account2.TradingSessionTest.logOut;

import android.app.Application;

import account2.Control;

import ao.PayloadDecoder;

import ap.MessageListener;
import ap.SentMessage;



import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import messages.tracking.MessageTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * The web app channel the web-driven pages (IBot) run on, against the trading server stand-in:
 * opening it downloads the page the request names, the page's messages are answered on it, and
 * after the unsubscribe nothing more comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAppChannelTest {

    @Test
    public void channelDownloadsThePageAndAnswersItsMessages() throws Exception {
        TradingServer server = logIn();
        Control control = Control.getInstance();
        try {

            final List<JSONObject> received = new CopyOnWriteArrayList<>();
            final List<String> failures = new CopyOnWriteArrayList<>();
            MessageListener listener = new MessageListener() {
                @Override
                public void onReceiveData(JSONObject data) {
                    received.add(data);
                }

                @Override
                public void onTransmissionFailed(String errorMessage) {
                    failures.add(errorMessage);
                }
            };
            SentMessage sent = control.sendPing(listener, "{\"RD\":[{\"FN\":\"index.html\"}]}", "BOT", true);
            await(() -> !received.isEmpty());
            JSONObject file = received.get(0).getJSONObject("P").getJSONArray("FL").getJSONObject(0);
            assertEquals("DL", received.get(0).getString("T"));
            assertEquals("index.html", file.getString("FN"));
            assertTrue(PayloadDecoder.decode(file.getString("FD")).contains("<title>IBot</title>"));

            control.sendPingCommand("{\"T\":\"AT\",\"P\":{\"CT\":{}}}", "BOT", true);
            control.sendPingCommand("{\"T\":\"IN\",\"P\":{\"text\":\"IBM\"}}", "BOT", true);
            await(() -> received.size() >= 3);
            assertEquals("BT", received.get(2).getString("T"));
            assertTrue(received.get(2).getJSONObject("P").getJSONObject("CT").getString("text").startsWith("IBM ("));

            control.sendUnsubscribe(MessageTracker.INSTANCE.messageIdFor(sent));
            control.sendPingCommand("{\"T\":\"IN\",\"P\":{\"text\":\"IBM\"}}", "BOT", true);
            Thread.sleep(300);
            assertEquals(3, received.size());
            assertTrue(failures.isEmpty());
        } finally {
            logOut(server);
        }
    }
}
