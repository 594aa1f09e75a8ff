package atws.shared.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.TradingSessionTest;
import model.NewsItem;
import stub.server.TradingServer;

/**
 * The news of a contract come from the stand-in into the list's panel, where the details screen steps through
 * them: the contract's item with its headline, text and related symbol; the general news hold every instrument's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsRequestTest {

    @Test
    public void contractNewsAndGeneralNewsArrive() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            final DetailsPanel contract = new DetailsPanel();
            NewsRequest.send("8314@NYSE", new NewsRequest.Listener() {
                @Override
                public void onNews(NewsItem item) {
                    contract.add(item);
                }
            });
            TradingSessionTest.await(() -> contract.getNews().size() == 1);
            NewsItem item = contract.find("N8314");
            assertTrue(item.getHeadline(), item.getHeadline().startsWith("IBM "));
            assertTrue(item.getText(), item.getText().contains("INTL BUSINESS MACHINES CORP"));
            assertEquals("IBM", item.getRelatedTickers().get(0));

            final List<NewsItem> all = new CopyOnWriteArrayList<>();
            NewsRequest.send(null, new NewsRequest.Listener() {
                @Override
                public void onNews(NewsItem news) {
                    all.add(news);
                }
            });
            TradingSessionTest.await(() -> all.size() >= 10);
            assertEquals(10, all.size());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
