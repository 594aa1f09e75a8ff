package atws.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.quotes.edit.QuotesPageEditActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.ui.PageSwiper;

import columns.ColumnIds;

import data.quotes.QuoteEntry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The watchlist's rows after a login on the trading stand-in: a tap expands a row, a tap on the expanded row opens
 * its contract details (with the page's contracts); the page editor opened from the page menu reorders, deletes, moves
 * a row to another list and saves, and the pages show it; Edit Columns opens the column chooser (a web app page, told the
 * columns of the stand-in's columns.json), whose columns the page's rows then show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class WatchlistRowsTest {
    private final Screen m_screen = new Screen();

    @After
    public void logOut() throws Exception {
        m_screen.close();
        PageSwiper.setAnimationsEnabled(true);
    }

    private static List<String> conids(QuotesActivity<?> activity) {
        List<String> conids = new ArrayList<>();
        for (QuoteEntry entry : activity.getWatchlists().getCurrentPage().getQuotes()) {
            conids.add(entry.getContractId().getFullId());
        }
        return conids;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void expandOpenDetailsAndEditThePage() throws Exception {
        // the pages switch at once (Robolectric draws no animation to its end)
        PageSwiper.setAnimationsEnabled(false);
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        QuotesActivity<?> quotes = (QuotesActivity<?>) screen.activity();
        QuotesTableRow aapl = quotes.getQuotesPage().getRows().get(0);

        // each value reads whole in a cell as wide as its column: the row scrolls sideways to the last price, under
        // the contract's cell, which stays
        ViewGroup cells = (ViewGroup) screen.view("AAPL").getParent();
        RecyclerView table = (RecyclerView) cells.getParent();
        TextView last = (TextView) cells.getChildAt(1 + QuotesColumnManager.DEFAULT_COLUMNS.getItems().indexOf(ColumnIds.LAST));
        table.smoothScrollBy(last.getRight() - table.getWidth(), 0);
        screen.settle(1000);
        assertTrue(last.getPaint().measureText(last.getText().toString()) <= last.getWidth());
        assertTrue(cells.getLeft() + last.getRight() <= table.getWidth());
        assertTrue(cells.getLeft() + last.getLeft() >= cells.getChildAt(0).getRight());
        assertEquals(0, cells.getLeft() + cells.getChildAt(0).getX(), 0);

        // the watchlist's search: a symbol of the page selects its row, another one shows the "no match" text
        search(screen, "MSFT");
        assertEquals("272093@NASDAQ", quotes.getQuotesPage().getSelectedRow().getSymbol());
        search(screen, "XYZ");
        assertEquals(quotes.getString(R.string.NO_TICKERS_FOUND), ShadowToast.getTextOfLatestToast());

        // the first tap expands the row (its name, then its symbol), the second opens its contract details with the
        // page's contracts
        screen.tap("AAPL");
        assertTrue(aapl.isExpanded());
        screen.tap("AAPL AAPL");
        Activity details = screen.await(ContractDetailsActivity2.class, 10000);
        assertTrue(details instanceof ContractDetailsActivity2);
        ContractSelectedParcelable shown = details.getIntent().getParcelableExtra("atws.contractdetails.data");
        assertEquals("265598@NASDAQ", shown.getContractKey());
        assertEquals(6, details.getIntent().getParcelableArrayExtra("atws.quotes.contracts").length);
        screen.back();
        assertTrue(screen.await(QuotesActivity.class, 10000) == quotes);

        // a second list to move a row to (the page menu's new list), then back to the first
        menu(quotes, R.string.CREATE_NEW_WATCHLIST);
        screen.dialog(103);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.entry_edit)).setText("Tech");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.settle(2000);
        quotes.gotoPage(0);
        screen.settle(2000);

        // the page editor: the first row dropped after the second, the new first row deleted, the last one moved to
        // the other list, then saved
        List<String> before = conids(quotes);
        menu(quotes, R.string.EDIT_INSTRUMENTS);
        QuotesPageEditActivity editor = (QuotesPageEditActivity) screen.await(QuotesPageEditActivity.class, 10000);
        ListView list = listIn(editor.getWindow().getDecorView());
        Method drop = list.getClass().getDeclaredMethod("dropRow", int.class, int.class);
        drop.setAccessible(true);
        drop.invoke(list, 0, 1);
        list.performItemClick(null, 0, 0);
        editor.findViewById(R.id.deleteTool).performClick();
        list.performItemClick(null, 4, 4);
        editor.findViewById(R.id.moveTool).performClick();
        screen.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.settle(1000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen.await(QuotesActivity.class, 10000) == quotes);
        List<String> after = new ArrayList<>(before.subList(2, before.size() - 1));
        after.add(0, before.get(0));
        assertEquals(after, conids(quotes));
        QuoteEntry moved = quotes.getWatchlists().getPage(quotes.getWatchlists().indexOfPageNamed("Tech")).getQuotes().get(0);
        assertEquals(before.get(before.size() - 1), moved.getContractId().getFullId());

        menu(quotes, R.string.EDIT_COLUMNS);
        screen.await(WebAppColumnsChooserActivity.class, 10000);
        ShadowWebView web = shadowOf(screen.webApp("columns.html"));
        for (long end = System.currentTimeMillis() + 10000; !String.valueOf(web.getLastEvaluatedJavascript()).contains("Open")
                && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("{\"id\":6451,\"name\":\"Open\"}"));
        // what the page's script sends for Done with Symbol, Open (no field of the default columns) and Last ticked
        ((WebDrivenWebAppProcessor) web.getJavascriptInterface("native"))
            .sendToNativeApp("{\"action\":\"selection\",\"data\":{\"selected_columns\":[\"Symbol\",\"Open\",\"Last\"]}}");
        assertTrue(screen.await(QuotesActivity.class, 10000) == quotes);
        screen.settle(2000);
        ViewGroup row = (ViewGroup) screen.view("AAPL").getParent();
        assertEquals(3, row.getChildCount());
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().matches("-?\\d+\\.\\d+"));
        assertEquals(189.4, Double.parseDouble(((TextView) row.getChildAt(2)).getText().toString()), 10);
    }

    private static void search(Screen screen, String symbol) throws Exception {
        screen.tap("tws_toolbar_search");
        screen.await(QueryContractActivity.class, 10000);
        screen.type("query_text", symbol);
        ((TextView) screen.view("query_text")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.await(QuotesActivity.class, 10000);
        screen.settle(2000);
    }

    private static void menu(QuotesActivity<?> quotes, int action) {
        for (PageConfigContext<?> item : quotes.getContexts()) {
            if (item.getName().equals(quotes.getString(action))) {
                item.getAction().run();
            }
        }
    }
}
