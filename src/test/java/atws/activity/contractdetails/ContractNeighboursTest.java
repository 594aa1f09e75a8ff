package atws.activity.contractdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import account2.ContractRecord;

import atws.activity.futurespread.FutureSpreadActivity;
import atws.activity.contractdetails2.CdSectionEditorActivity;
import atws.activity.quotes.QuotesActivity;
import atws.app.AppServicesImpl;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.chart.FullScreenChartActivity;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.chart.ChartPaintData;
import atws.shared.chart.ChartPanel;
import atws.shared.chart.ChartView;
import atws.shared.persistent.PersistentPageType;
import atws.shared.services.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import utils.ConfigFlag;

/**
 * The contract details of a future from a list of two (as a watchlist passes them), after a login on the stand-in:
 * a future's futures button opens the future spreads of its symbol and exchange (the stand-in's months, front and
 * back; a spread picked opens its combo's details); its chart button opens the full-screen chart
 * with its quote, and next steps on to the list's other contract
 * (wrapping at the end), in the details screen the app's settings name; there the section editor reorders and hides
 * the sections, and the screen shows them so. On a tablet, where the chart is embedded, IBM's details draw the
 * stand-in's bars in the chart; a tap on it opens the full-screen chart (its opening day drawn from more than one bar
 * of the day), where a period picked in the chart settings
 * asks for the chart again and its new bars are drawn. A watchlist row's details (the first details screen) chart the
 * row's contract, with a tab for each period the stand-in's bars span; a tab asks for the chart of its period; a drag
 * past the chart's oldest bar brings the older ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractNeighboursTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
        AppServicesImpl.USE_CONTRACT_DETAILS2 = new ConfigFlag("UseContractDetails2", true);
    }

    @Test
    public void fullScreenChartAndNextContract() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        ContractSelectedParcelable ibm = new ContractSelectedParcelable("IBM", "STK", "NYSE", null,
                "INTL BUSINESS MACHINES CORP", null, "IBM", null, "8314@NYSE");
        ContractSelectedParcelable es = new ContractSelectedParcelable("ES", "FUT", "CME", null,
                "E-MINI S&P 500 JUN26", null, "ES", null, "495512551@CME");
        ContractSelectedParcelable nq = new ContractSelectedParcelable("NQ", "FUT", "CME", null,
                "E-MINI NASDAQ 100 JUN26", null, "NQ", null, "563947733@CME");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", nq));
        screen.await(ContractDetailsActivity.class, 10000);
        screen.settle(3000);
        screen.tap("futures_button");
        screen.await(FutureSpreadActivity.class, 10000);
        screen.view("NQ 202609");
        String spreads = screen.show();
        assertTrue(spreads, spreads.contains("symbol: NQ") && spreads.contains("exchange: CME")
                && spreads.contains("monthText: JUN") && spreads.contains("yearText: 2026") && spreads.contains("monthText: SEP"));
        // the back month lists its spreads; the one picked opens the details of its combo (its front leg quoted)
        screen.tap("NQ 202609");
        screen.tap("NQ 202606 - NQ 202609");
        assertTrue(screen.show(), screen.show().contains("spreadDateText: NQ 202606 - NQ 202609"));
        screen.tap("spreadConfirmAlternate");
        Activity combo = screen.await(ServiceLocator.getActivityClassProvider().getContractDetailsClass().asSubclass(Activity.class), 10000);
        assertEquals("563947733@CME;BAG;CME;563947733@CME/+1,563947738@CME/-1", combo.getIntent()
                .<ContractSelectedParcelable>getParcelableExtra("atws.contractdetails.data").toConidEx());
        screen.back();
        screen.back();
        screen.back();

        top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", es)
                .putExtra("atws.quotes.contracts", new Parcelable[] {ibm, es}));
        screen.await(ContractDetailsActivity.class, 10000);
        screen.settle(3000);

        screen.tap("full_chart");
        screen.await(FullScreenChartActivity.class, 10000);
        String chart = screen.show();
        assertTrue(chart, chart.contains("symbol: ES") && chart.matches("(?s).*last_price: 5\\d\\d\\d.*"));
        screen.back();

        screen.tap("next_contract_Button");
        String next = screen.show();
        assertTrue(next, next.contains("cd_symbol: IBM"));

        // the first section dropped after the second, which is hidden then; saved, the details show that order
        String market = "sectionTitle: " + PersistentPageType.MKT_DATA.getTitle();
        String underlying = "sectionTitle: " + PersistentPageType.UNDERLYING.getTitle();
        String legs = "sectionTitle: " + PersistentPageType.LEG.getTitle();
        assertTrue(next, next.indexOf(market) < next.indexOf(underlying) && next.indexOf(underlying) < next.indexOf(legs));
        screen.tap("btn_sections");
        Activity editor = screen.await(CdSectionEditorActivity.class, 10000);
        View row = screen.view(PersistentPageType.MKT_DATA.getTitle());
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row;
        Method drop = list.getClass().getDeclaredMethod("dropRow", int.class, int.class);
        drop.setAccessible(true);
        drop.invoke(list, 0, 1);
        list.performItemClick(null, 0, 0);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.settle(3000);
        String sections = screen.show();
        assertTrue(sections, sections.contains("cd_symbol: IBM") && !sections.contains(underlying)
                && sections.indexOf(market) >= 0 && sections.indexOf(market) < sections.indexOf(legs));

        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp");
        top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", ibm));
        ContractDetailsActivity tablet = (ContractDetailsActivity) screen.await(ContractDetailsActivity.class, 10000);
        drawn(screen, tablet.getChartView(), null);
        tablet.getChartView().getChartView().performClick();
        FullScreenChartActivity full = (FullScreenChartActivity) screen.await(FullScreenChartActivity.class, 10000);
        ChartPanel fullChart = (ChartPanel) full.getChartSurface();
        assertEquals("8314@NYSE", ((ContractRecord) fullChart.getHost().getRecord()).getConidEx());
        Bitmap oneDay = drawn(screen, fullChart, null);
        assertTrue(fullChart.getHost().getChartData().getPeriod(), ticks(fullChart.getChartView()) > 1);
        screen.tap("chart_toolbar_settings");
        assertEquals(40, (int) shadowOf(full).getLastShownDialogId());
        screen.dialog(40);
        screen.tap("3 months");
        assertEquals("3m", fullChart.getHost().getChartData().getPeriod());
        drawn(screen, fullChart, oneDay);

        // a watchlist row's details (the first details screen, by the app's switch): its chart shows, with tabs of
        // the periods the stand-in's bars span (40 days); a tap asks for the chart of its period
        while (!(screen.activity() instanceof QuotesActivity)) {
            screen.back();
        }
        AppServicesImpl.USE_CONTRACT_DETAILS2 = new ConfigFlag("UseContractDetails2", false);
        screen.tap("AAPL");
        screen.tap("AAPL AAPL");
        ContractDetailsActivity details = (ContractDetailsActivity) screen.await(ContractDetailsActivity.class, 10000);
        ChartPanel rowChart = (ChartPanel) details.getChartSurface();
        Bitmap first = drawn(screen, rowChart, null);
        String tabs = screen.show();
        assertEquals(5, ((TabLayout) details.findViewById(R.id.chart_toolbar_tab)).getTabCount());
        assertTrue(tabs, tabs.contains("text1: 2 hours\n  text1: 1 day\n  text1: 2 days\n  text1: 1 week\n  text1: 1 month"));
        screen.tap("1 week");
        assertEquals("1w", rowChart.getHost().getChartData().getPeriod());
        drawn(screen, rowChart, first);

        // dragged past its oldest bar, the chart asks for the older ones (a pan back) and adds them in front
        ChartView view = rowChart.getChartView();
        assertEquals(5, ticks(view));
        long at = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_MOVE, 110, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 150, MotionEvent.ACTION_UP, 110, y, 0));
        for (long end = System.currentTimeMillis() + 10000; ticks(view) == 5 && System.currentTimeMillis() < end; ) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            screen.settle(300);
        }
        assertEquals(10, ticks(view));
    }

    /** The number of bars of the chart the view draws. */
    private static int ticks(ChartView view) throws Exception {
        Field paint = ChartView.class.getDeclaredField("chartPaintData");
        paint.setAccessible(true);
        return ((ChartPaintData) paint.get(view)).getPainter().getChartData().getTicks().size();
    }

    /** Settles until the chart panel shows a chart drawn from a reply, other than the one given; a copy of it. */
    private static Bitmap drawn(Screen screen, ChartPanel panel, Bitmap other) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; screen.settle(300)) {
            // the screen drawn, as the device draws it
            if (panel.getChartView().getWidth() > 0) {
                panel.getChartView().draw(new Canvas(Bitmap.createBitmap(panel.getChartView().getWidth(), panel.getChartView().getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Drawable drawable = panel.getChartView().getDrawable();
            Bitmap shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            if (panel.getChartView().isShown() && shown != null && !shown.isRecycled() && (other == null || !shown.sameAs(other))) {
                return shown.copy(shown.getConfig(), false);
            }
        }
        throw new AssertionError("no chart drawn");
    }
}
