package atws.activity.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import atws.activity.fyi.FyiSettingsActivity;
import atws.activity.fyi.NotificationActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.mta.MtaActivity;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The monitoring screens after one login on the stand-in: a scanner is created (an instrument, a type, its filters
 * saved), lists its results (each with the scanned field's value) and takes a price filter from its filter editor;
 * the trading assistant shows its alert; IBot's web-driven page is downloaded and loaded, and a symbol the page sends
 * is answered to the page; the notifications' page menu opens the FYI settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class MonitorScreensTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    private static Activity open(Screen screen, Class<? extends Activity> type) throws Exception {
        Activity top = screen.activity();
        top.startActivity(new Intent(top, type));
        return screen.await(type, 10000);
    }

    /** Runs the action of the screen's page menu item of that name (the menu's dialog lists them). */
    private static void menu(Screen screen, String name) throws Exception {
        for (PageConfigContext<?> item : ((PageConfigProvider) screen.activity()).getContexts()) {
            if (item.getName().equals(name)) {
                item.getAction().run();
            }
        }
        screen.settle(2000);
    }

    @Test
    public void scannerAssistantAndIBot() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        open(screen, ScannersListActivity.class);
        screen.view("Top % Gainers - STK");
        menu(screen, "Create Scanner");
        screen.await(SelectInstrumentActivity.class, 10000);
        screen.tap("STK");
        screen.await(SelectScannerTypeActivity.class, 10000);
        screen.tap("Most Active");
        screen.await(EditFiltersActivity.class, 10000);
        screen.tap("Save");
        screen.await(ScannersListActivity.class, 10000);
        screen.tap("Most Active - STK");
        screen.await(ScannerActivity.class, 10000);
        View row = (View) screen.view("MSFT").getParent();
        assertTrue(screen.show(), screen.show().contains("text_symbol: NVDA"));
        // each row shows the scanned field and the contract's value of it: the volume the stand-in's market traded
        assertEquals("Volume", ((TextView) row.findViewById(R.id.text_field)).getText().toString());
        assertTrue(screen.show(), ((TextView) row.findViewById(R.id.text_value)).getText().toString().matches("\\d+"));
        menu(screen, "Edit Scanner");
        screen.await(EditFiltersActivity.class, 10000);
        ((TextInputLayout) screen.view("edit_text")).getEditText().setText("500");
        screen.tap("Save");
        for (long end = System.currentTimeMillis() + 10000; screen.show().contains("MSFT") && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.activity() instanceof ScannerActivity && !screen.show().contains("MSFT"));
        assertTrue(screen.show(), screen.show().contains("text_symbol: NVDA"));

        open(screen, MtaActivity.class);
        screen.view("Trading assistant New");

        IBBotActivity<?> bot = (IBBotActivity<?>) open(screen, IBBotActivity.class);
        WebView page = (WebView) bot.findViewById(R.id.tws_web_view);
        for (long end = System.currentTimeMillis() + 10000; shadowOf(page).getLastLoadedUrl() == null && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(String.valueOf(shadowOf(page).getLastLoadedUrl()), shadowOf(page).getLastLoadedUrl().endsWith("/webapps/index.html"));
        // what the page's script sends for a symbol typed
        ((WebDrivenWebAppProcessor) shadowOf(page).getJavascriptInterface("native"))
            .sendToNativeApp("{\"action\":\"userInput\",\"data\":{\"text\":\"IBM\"}}");
        for (long end = System.currentTimeMillis() + 10000; shadowOf(page).getLastEvaluatedJavascript() == null && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()),
            String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("IBM (INTL BUSINESS MACHINES CORP): "));
        assertFalse(bot.isFinishing());

        open(screen, NotificationActivity.class);
        screen.tap("toolbar_menu");
        screen.dialog(82);
        screen.tap("Settings");
        screen.await(FyiSettingsActivity.class, 10000);
        screen.view("Push notifications");
    }
}
