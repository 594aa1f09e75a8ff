package atws.shared.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import contract.ContractFilterRequest;
import contract.SymbolSearchRequest;
import messages.fix.FixTags;
import model.quote.QuoteItem;
import stub.server.TradingServer;
import utils.ObjectList;

/**
 * The contract selection's presenter looks a symbol up on the stand-in: its contracts go to the screen, a symbol
 * the server does not know comes back with the "no match" text; contracts asked for with no key fail at once. An
 * option is narrowed from its first symbol and expiry, a call, and the middle strike (a listed strike stays, strikes
 * of another symbol are dropped, none listed leaves no strike).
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

    @Test
    public void anOptionStartsFromItsFirstSymbolAndExpiryAndTheMiddleStrike() {
        StringResources.init(RuntimeEnvironment.getApplication());
        ContractFilterRequest options = new ContractFilterRequest();
        options.add(FixTags.SEC_TYPE.create("OPT"));
        options.add(FixTags.FILTER_SPEC.create("SPX;SPXW"));
        options.add(FixTags.EXCHANGES.create("20261218;20270115"));
        options.add(FixTags.TYPE_ID.create(416904));
        ContractSelectPresenter presenter = new ContractSelectPresenter(new Screen());
        presenter.init(null, options, false);
        presenter.reset2();
        assertEquals("SPX", presenter.getSymbol());
        assertEquals("20261218", presenter.getExpiry());
        assertEquals("Call", presenter.getRight());

        ObjectList strikes = new ObjectList(Arrays.asList("4000", "4100", "4200", "4300", "4400"));
        presenter.onStrikes("SPX", "20261218", strikes, new ObjectList());
        assertEquals("4200", presenter.getStrike());
        assertEquals(strikes, presenter.getContractsForSelection());
        presenter.setSelectedStrike("4400");
        presenter.checkStrikes("SPX", "20261218");
        assertEquals("4400", presenter.getStrike());
        presenter.onStrikes("SPXW", "20261218", new ObjectList(Arrays.asList("1")), new ObjectList());
        assertEquals("4400", presenter.getStrike());
        presenter.onStrikes("SPX", "20261218", new ObjectList(), new ObjectList());
        assertTrue(presenter.isStrikesEmpty());
        assertNull(presenter.getStrike());
    }

    /** Clearing the multiplier filter drops the multiplier and keeps the trading-class filter. */
    @Test
    public void clearingTheMultiplierFilterKeepsTheTradingClass() {
        StringResources.init(RuntimeEnvironment.getApplication());
        ContractSelectPresenter presenter = new ContractSelectPresenter(new Screen());
        presenter.setFilterTradingClass("SPXW");
        presenter.setFilterMultiplier("100");
        presenter.clearMultiplierFilter();
        assertNull(presenter.getFilterMultiplier());
        assertEquals("SPXW", presenter.getFilterTradingClass());
    }
}
