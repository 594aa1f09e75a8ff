package atws.shared.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.Control;
import account2.ContractRecord;
import account2.StatefulListener;
import account2.TradingSessionTest;
import atws.activity.base.ActivityFragment;
import columns.ColumnIds;
import columns.ColumnSet;
import contract.ContractCallback;
import contract.ContractId;
import data.contract.ContractDetails;
import stub.server.TradingServer;

/**
 * A watchlist page in its table: a row for each quote and one placeholder after them; a row subscribed to its
 * contract's record is found by that record and, once the stand-in's market data came, shows the contract's
 * symbol and tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuotesTableTest {

    @Test
    public void pageRowsAreLoadedFoundAndFedByTheirRecords() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            QuotePage page = new QuotePage("Tech", true);
            page.addQuote(new ContractDetails(8314, "NYSE"));
            page.addQuote(new ContractDetails(272093, "NASDAQ"));
            final List<QuotesTableRow> changed = new ArrayList<>();
            final Fragment shown = new Fragment();
            ActivityFragment fragment = (ActivityFragment) Proxy.newProxyInstance(ActivityFragment.class.getClassLoader(),
                    new Class<?>[] {ActivityFragment.class}, (self, method, args) -> "getFragment".equals(method.getName()) ? shown : null);
            QuotesTable table = new QuotesTable(fragment, page, changed::add, 0, 0, -1, null) {
                @Override
                protected void onLoadingChanged(boolean loading) {
                }
            };
            table.loadPage(page);
            assertEquals(3, table.getRows().size());
            assertTrue(table.getRows().get(2).isPlaceholder());
            assertEquals(2, table.countNonEmptyRows());
            assertEquals(1, table.indexOfContract(new ContractId(272093, "NASDAQ")));
            assertEquals(-1, table.indexOfContract(new ContractId(265598, "NASDAQ")));

            QuotesTableRow ibm = table.getRows().get(0);
            StatefulListener listener = new StatefulListener() {
                @Override
                public void onEvent(ContractRecord record) {
                }

                @Override
                public ColumnSet getSessionState() {
                    return new ColumnSet(ColumnIds.SYMBOL, ColumnIds.LAST_PRICE);
                }
            };
            ibm.subscribe(listener, false);
            Control.getInstance().refreshSubscriptions();
            final ContractRecord record = ibm.getRecord();
            assertSame(ibm, table.findRowByRecord(record));
            record.requestDetails(new ContractCallback() {
                @Override public void onSuccess(contract.ContractDetails details) { }
                @Override public void onFailure(String message) { }
            }, null);
            TradingSessionTest.await(() -> record.getContractDetails() != null && record.getSymbol() != null);
            ibm.updateFromRecord(record);
            assertEquals("IBM", ibm.getEntry().getSymbol());
            assertEquals(1, changed.size());
            ibm.unsubscribe(listener, false);
            assertNull(table.findRowByRecord(Control.getInstance().findContractSimple("1@NYSE")));
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
