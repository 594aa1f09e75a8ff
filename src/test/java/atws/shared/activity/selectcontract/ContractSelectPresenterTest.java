package atws.shared.activity.selectcontract;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import account2.TradingSessionTest;
import atws.shared.resources.StringResources;
import contract.ContractBase;
import contract.SymbolSearchRequest;
import messages.fix.FixTags;
import model.quote.QuoteItem;
import stub.server.TradingServer;

/**
 * The contract selection's presenter looks a symbol up on the stand-in: its contracts go to the screen, a symbol
 * the server does not know comes back with the "no match" text; contracts asked for with no key fail at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractSelectPresenterTest {

    /** The selection screen as the presenter tells it. */
    static class Screen implements ContractSelectionListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        @Override public void setLoading(boolean loading) { }
        @Override public void onContractSelected(ContractSelectedParcelable contract) { }
        @Override public void onDataChanged() { }
        @Override public void onLoadingStarted() { }
        @Override public void onError() { events.add("error"); }
        @Override public void onSymbolChanged(String symbol, String statusText) { events.add(symbol + ": " + statusText); }
        @Override public void onMessage(String text) { events.add(text); }
        @Override public void onQuotesSelected(List<QuoteItem> quoteItems) { }
        @Override public void onContractsSelected(ContractSelectedParcelable[] details) { }
        @Override public void onContractsLoaded(String key, ArrayList<ContractBase> contracts) {
            events.add(key + ": " + FixTags.CONIDEX.read(contracts.get(0)));
        }
    }

    @Test
    public void symbolIsLookedUpAndAnUnknownOneToldSo() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            StringResources.init(RuntimeEnvironment.getApplication());
            Screen screen = new Screen();
            ContractSelectPresenter presenter = new ContractSelectPresenter(screen);
            presenter.runCommand("MSFT", SymbolSearchRequest.SearchType.SYMBOL, null);
            TradingSessionTest.await(() -> screen.events.size() == 1);
            presenter.runCommand("NOSUCH", SymbolSearchRequest.SearchType.SYMBOL, null);
            TradingSessionTest.await(() -> screen.events.size() == 2);
            presenter.loadContracts();
            assertEquals(Arrays.asList("MSFT: 272093@NASDAQ", "NOSUCH: No match: No contract matches 'NOSUCH'.",
                    "Error: Loading data failed", "error"), screen.events);
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
