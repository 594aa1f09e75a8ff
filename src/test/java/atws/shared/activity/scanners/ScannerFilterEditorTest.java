package atws.shared.activity.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.support.design.widget.TextInputLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import account2.TradingSessionTest;
import app.parse.AbstractGrid;
import app.parse.NameValue;
import app.parse.ViewRow;
import atws.shared.R;
import atws.shared.activity.base.ActivityArgs;
import atws.shared.activity.base.PageTabListener;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.services.TestScreens;
import atws.shared.ui.table.LabelColumn;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableUpdate;
import atws.shared.ui.table.ValueColumn;
import privatelabel.LinkEntry;
import stub.server.TradingServer;

/**
 * The scanners the stand-in offers: one is opened by its name and sec type (an unknown one closes the screen); its
 * filter editor changes the exchange and the price filter, asks before leaving unsaved, refuses a new scanner's empty
 * or taken name, and the scanner opened takes the saved exchange and filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerFilterEditorTest {

    /** The filter editor's and the results' screen, as the scanner logic uses it. */
    public static class Screen extends Activity implements ScannerActivity2, ScannerScreen {
        final List<Integer> dialogs = new ArrayList<>();
        EditFiltersActLogic logic;
        final ListView list = new ListView(RuntimeEnvironment.getApplication());
        int refreshed;

        @Override protected void onCreate(Bundle state) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(state);
            setContentView(R.layout.scanner_edit);
        }
        @Override public void setTitleResource(int resId) { setTitle(resId); }
        @Override protected Dialog onCreateDialog(int id) {
            dialogs.add(id);
            return logic.createDialog(id);
        }
        @Override public Activity getContractView() { return this; }
        @Override public Activity getActivity() { return this; }
        @Override public Activity getHostActivity() { return this; }
        @Override public ListView getListView() { return list; }
        @Override public ListView getScreenListView() { return list; }
        @Override public ScannerPresenter getPresenter() { return null; }
        @Override public ScannerPresenter createScannerController(final ScannerModel model) {
            return new ScannerPresenter() {
                @Override public ScannerModel getModel() { return model; }
                @Override public PageTabListener getTabListener() { return null; }
                @Override public void refresh() { refreshed++; }
            };
        }
        @Override public void onQuotesChanged(TableUpdate tableUpdate) { }
        @Override public void onEvent(String eventName, NameValue data) { }
        @Override public boolean isSelectable() { return false; }
    }

    /** The scanner screen's logic: its results table, a screen with no scanner closes. */
    static class OpenScanner extends OpenScannerLogic<ScannerTable> {
        @Override protected ScannerTable createAdapter(ScannerModel model) {
            return new ScannerTable(getActivity(), model, R.layout.scanner_result_row, new SymbolColumn(),
                    new LabelColumn("field", 50, 0, 0, new String[] {""}), new ValueColumn("value", 50, 0, 0, new String[] {""}),
                    null, null, null) {
            };
        }
        @Override protected void configureTable(ActivityArgs args) { }
        @Override protected AdapterView.OnItemClickListener createClickListener() { return null; }
        @Override protected void finishWithError() { getActivity().finish(); }
    }

    private static Screen screen(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    private static Screen open(OpenScanner logic, Intent intent) {
        Screen screen = screen(intent);
        logic.initialize(screen, screen.getWindow().getDecorView(), null);
        return screen;
    }

    @Test
    public void scannerIsOpenedAndItsFiltersEdited() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            TestScreens.install(RuntimeEnvironment.getApplication(), Screen.class);
            StringResources.init(RuntimeEnvironment.getApplication());
            AbstractGrid.resetInstance();
            AbstractGrid scanners = ScannerFilterSettings.getInstance();
            final CountDownLatch loaded = new CountDownLatch(1);
            scanners.load(new AbstractGrid.Callback() {
                @Override public void onFailure(String message) { throw new AssertionError(message); }
                @Override public void onDone() { loaded.countDown(); }
            });
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            ViewRow stocks = (ViewRow) scanners.getRowList().getRowAt(0);
            Intent opening = ScannerFilterSettings.createIntent(RuntimeEnvironment.getApplication(), stocks);

            OpenScanner scanner = new OpenScanner();
            Screen results = open(scanner, opening);
            assertSame(stocks, scanner.getPresenter().getModel().getScanner());
            assertFalse(results.isFinishing());
            assertTrue(open(new OpenScanner(), new Intent(opening).putExtra("SCANNER_NAME", "No such scan")).isFinishing());

            Screen editing = screen(opening);
            EditFiltersActLogic editor = editing.logic = new EditFiltersActLogic();
            editor.initialize(editing, editing.getWindow().getDecorView());
            assertFalse(editor.onKeyDown(KeyEvent.KEYCODE_BACK, null));
            Spinner exchanges = (Spinner) editing.findViewById(R.id.spinner);
            int nasdaq = 0;
            while (!exchanges.getItemAtPosition(nasdaq).toString().contains("NASDAQ")) {
                nasdaq++;
            }
            exchanges.setSelection(nasdaq);
            ((TextInputLayout) editing.findViewById(R.id.edit_text)).getEditText().setText("300");
            assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, null));
            assertEquals(Integer.valueOf(22), editing.dialogs.get(0));
            editor.onSave();
            assertTrue(editing.isFinishing());
            Intent saved = Shadows.shadowOf(editing).getResultIntent();

            scanner.handleResult(2, saved);
            assertEquals(1, results.refreshed);
            assertSame(stocks, scanner.getScanner());
            assertEquals("NASDAQ", stocks.getData().getCategory());
            assertTrue(AppPersistentSettings.instance.getScannerData().contains("|NASDAQ|priceAbove=300"));
            final ScannerModel model = scanner.getAdapter().getModel();
            model.loadRows();
            TradingSessionTest.await(() -> !model.getResults().isEmpty());
            List<String> found = new ArrayList<>();
            for (Object result : model.getResults()) {
                found.add(((LinkEntry) result).getTitle());
            }
            Collections.sort(found);
            assertEquals(Arrays.asList("MSFT", "NVDA"), found);

            Screen creating = screen(new Intent().putExtra("NEW_SCANNER", true).putExtra("INSTRUMENT_CODE", stocks.getInfo().getCode())
                    .putExtra("SCANNER_TYPE_CODE", "MOST_ACTIVE"));
            EditFiltersActLogic creator = creating.logic = new EditFiltersActLogic();
            creator.initialize(creating, creating.getWindow().getDecorView());
            EditText name = ((TextInputLayout) creating.findViewById(R.id.scanner_name_edit)).getEditText();
            name.setText("  ");
            creator.onSave();
            name.setText(stocks.getData().getLabel() + " ");
            creator.onSave();
            assertEquals(Arrays.asList(33, 23), creating.dialogs);
            assertFalse(creating.isFinishing());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
