package atws.activity.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import account2.Control;

import atws.activity.image.WelcomeActivity;
import atws.activity.login.LoginActivity;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import com.connection.connect.ConnectionAddress;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/** The first-commit order screen after a login on the stand-in: the quantity and limit price typed, the order transmitted, then cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class OrderEditActivityTest {
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        Control.getInstance().disconnect("test ended", false);
        System.clearProperty(ConnectionAddress.SETTING);
        m_server.close();
    }

    @Test
    public void typedOrderIsTransmitted() throws Exception {
        Control.getInstance().getReadOnlyState().resetFeatures();
        m_server = new TradingServer(new File("stubs/data"), 0);
        m_server.start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + m_server.getPort());
        Screen screen = new Screen();
        screen.launch();
        screen.await(WelcomeActivity.class, 10000);
        screen.tap("tradeButton");
        screen.await(LoginActivity.class, 10000);
        screen.type("edit_username", "alice");
        screen.type("edit_password", "alice-pass-1");
        screen.tap("log_in_btn_id");
        screen.settle(8000);

        ContractSelectedParcelable msft = new ContractSelectedParcelable("MSFT", "STK", "NASDAQ", null,
                "MICROSOFT CORP", null, "MSFT", null, "272093@NASDAQ");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, OrderEditActivity.class).putExtra("atws.contractdetails.data", msft)
                .putExtra("atws.act.contractdetails.orderSide", 'B'));
        OrderEditActivity order = (OrderEditActivity) screen.await(OrderEditActivity.class, 10000);
        screen.settle(3000);
        enter(screen, "TextViewQTYValue", "200");
        enter(screen, "EditLimitPrice", "100.5");
        slide(order, "SliderTransmit");
        screen.settle(3000);
        // the order the server accepted comes back into the screen's row
        app.order.rules.OrderRow row = order.getController().getOrderRow();
        assertEquals("Submitted", row.getStatus());
        assertEquals(200, row.getSizeValue());
        assertEquals(100.5, Double.parseDouble(row.getLimitValue().toString()), 1e-9);

        // the live order is cancelled (the cancel slider)
        screen.tap("No"); // the order loaded back: the app asks for a fill alert
        screen.view("SliderCancel"); // shown once the screen knows its order's id
        slide(order, "SliderCancel");
        screen.settle(3000);
        assertEquals("Cancelled", order.getController().getOrderRow().getStatus());
    }

    /** Types into a field of the form and ends the typing (the keyboard's done). */
    private static void enter(Screen screen, String id, String text) throws Exception {
        screen.type(id, text);
        ((TextView) screen.view(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.settle(1000);
    }

    /** Slides a slider from its start to its end, as the thumb does. */
    private static void slide(Activity screen, String id) {
        View slider = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
    }
}
