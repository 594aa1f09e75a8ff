package atws.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import alert.AlertMessage;

import atws.activity.selectcontract.QueryContractActivity;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.ui.editor.TwsSpinnerEditor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The alerts list after a login on the stand-in trading server: empty at first, it shows an alert saved on the
 * server (the subscribed list comes again), and a tap on the row opens that alert in the editor; an alert is
 * created from the list's page menu (a second condition's editor starts from the contract search), triggered, listed
 * and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AlertsListActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void listShowsSavedAlertAndOpensIt() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        Activity top = screen.activity();
        top.startActivity(new Intent(top, AlertsListActivity.class));
        AlertsListActivity list = (AlertsListActivity) screen.await(AlertsListActivity.class, 10000);
        screen.settle(2000);
        assertTrue(screen.show(), list.findViewById(android.R.id.empty).isShown());
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_title: Alerts"));

        AlertMessage.send("s", new JSONObject().put("name", "IBM above 150"), new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) {
            }

            @Override
            public void onError(String error) {
            }
        });
        ListView rows = (ListView) list.findViewById(R.id.alerts_list);
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        screen.settle(1000);
        assertTrue(screen.show(), screen.show().contains("IBM above 150"));

        screen.tap("IBM above 150");
        AlertEditActivity editor = (AlertEditActivity) screen.await(AlertEditActivity.class, 10000);
        assertEquals(1L, editor.getIntent().getLongExtra(AlertEditActivity.ALERT_ID, 0));
    }

    private static AlertsListActivity openList(Screen screen) throws Exception {
        Activity top = screen.activity();
        top.startActivity(new Intent(top, AlertsListActivity.class));
        AlertsListActivity list = (AlertsListActivity) screen.await(AlertsListActivity.class, 10000);
        screen.settle(2000);
        return list;
    }

    /**
     * The list's page menu creates an alert: the editor refuses it without a condition, takes a price condition of a
     * contract looked up at its price, and saves it; the market meets it, so the list shows it triggered by its
     * condition's text, and its editor deletes it.
     */
    @Test
    public void alertCreatedFromTheMenuAndDeleted() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        openList(screen);
        screen.tap("toolbar_menu");
        screen.dialog(82);
        screen.tap("Create Alert");
        screen.await(AlertEditActivity.class, 10000);
        screen.tap("Save");
        assertTrue(screen.show(), screen.show().contains("The alert has no valid condition."));
        screen.back();

        screen.tap("add_condition");
        screen.tap("Price");
        screen.await(QueryContractActivity.class, 10000);
        screen.type("query_text", "IBM");
        ((TextView) screen.view("query_text")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.tap("IBM STK NYSE - INTL BUSINESS MACHINES CORP");
        screen.await(ConditionEditActivity.class, 10000);
        // a price well below IBM's, so that its moves since the editor opened leave the condition met
        ((TwsSpinnerEditor<?>) screen.view("priceEditor")).setSelection("100");
        screen.tap("Save");
        screen.await(AlertEditActivity.class, 10000);
        String condition = ((TextView) screen.view("text_view_condition")).getText().toString();
        assertTrue(condition, condition.startsWith("INTL BUSINESS MACHINES CORP NYSE Default price >= 100"));
        // a second condition's editor starts afresh, from the contract search (the first editor's page was dropped)
        screen.tap("add_condition");
        screen.tap("Price");
        assertTrue(screen.show(), screen.await(QueryContractActivity.class, 10000) instanceof QueryContractActivity);
        screen.back();
        screen.await(AlertEditActivity.class, 10000);
        screen.tap("Save");
        screen.settle(2000);
        // the market meets the condition at once: the notice, and the list tells it triggered
        screen.tap("Ok");
        assertTrue(screen.show(), screen.show().contains("text2: Triggered"));
        assertTrue(screen.show(), screen.show().contains(condition));
        screen.tap(condition);
        screen.await(AlertEditActivity.class, 10000);
        screen.tap("Delete");
        screen.settle(2000);
        AlertsListActivity list = openList(screen);
        assertTrue(screen.show(), list.findViewById(android.R.id.empty).isShown());
    }
}
