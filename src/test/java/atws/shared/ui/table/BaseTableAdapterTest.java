package atws.shared.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.activity.base.ActivityFragment;
import atws.app.R;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesTable;
import atws.shared.activity.quotes.QuotesTableRow;
import control.rows.RowItem;
import data.contract.ContractDetails;

/**
 * A watchlist page's table in its recycler view: a row view per quote and the add-a-contract row from the placeholder
 * layout after them, a tap told with the row's place; a sort keeps the placeholder last; a symbol waits for its row;
 * changes made while the table is paused are shown when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseTableAdapterTest {

    @Test
    public void pageRowsShowSortSelectAndWaitWhilePaused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuotePage page = new QuotePage("Tech", true);
        page.addQuote(new ContractDetails(8314, "NYSE"));
        page.addQuote(new ContractDetails(272093, "NASDAQ"));
        final Fragment shown = new Fragment();
        ActivityFragment fragment = (ActivityFragment) Proxy.newProxyInstance(ActivityFragment.class.getClassLoader(),
                new Class<?>[] {ActivityFragment.class}, (self, method, args) -> "getFragment".equals(method.getName()) ? shown : null);
        QuotesTable table = new QuotesTable(fragment, page, row -> { }, R.layout.quote_row, R.layout.quote_row_fake,
                R.layout.table_header_row, null) {
            @Override
            protected void onLoadingChanged(boolean loading) {
            }
        };
        table.loadPage(page);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(table);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        assertEquals(2, table.getRowCount());
        ViewGroup addRow = (ViewGroup) list.getChildAt(2);
        assertEquals(2, addRow.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.row_scrollable) != null);

        final List<Integer> taps = new ArrayList<>();
        table.setOnRowClickListener((position, adapter) -> taps.add(position));
        list.getChildAt(2).performClick();
        assertEquals(1, taps.size());
        assertEquals(2, (int) taps.get(0));

        TableColumn<QuotesTableRow> symbol = new WeightedColumn("q.sy", 30);
        symbol.setSortValueProvider((RowItem row) -> ((QuotesTableRow) row).getSymbol());
        QuotesTableRow ibm = table.getRows().get(0);
        assertTrue(table.applySort(symbol, true));
        assertSame(ibm, table.getRows().get(1));
        assertTrue(table.getRows().get(2).isPlaceholder());

        table.selectSymbol("265598@NASDAQ", -1);
        assertTrue(table.hasPendingSelection());
        assertNull(table.getSelectedRow());
        table.selectSymbol(ibm.getSymbol(), -1);
        assertFalse(table.hasPendingSelection());
        assertSame(ibm, table.getSelectedRow());

        final int[] changes = {0};
        table.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        table.onPageHidden();
        table.refreshRows();
        assertEquals(0, changes[0]);
        table.onFragmentResumed();
        assertEquals(1, changes[0]);
    }
}
