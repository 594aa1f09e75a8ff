package atws.shared.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account2.ContractRecord;
import account2.Control;
import atws.shared.activity.base.MarketDataAvailabilityStorage;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.resources.StringResources;
import atws.shared.services.AppController;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import messages.tags.MessageTags;
import sso.SsoAction;

/**
 * The study subscription: a delayed quote registers its study market data once (a real-time one none); the study
 * dialog's OK opens the account management page for the study's services and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudySubscriptionTest {

    private static StudySubscriptionLogic s_logic;
    private static Bundle s_args;

    /** The details screen's managed dialogs (Robolectric hands showDialog's arguments to no onCreateDialog). */
    public static class DetailsScreen extends Activity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return s_logic.createDialog(id, s_args, this);
        }
    }

    private static ContractRecord quote(String conidEx, String availability) {
        ContractRecord record = Control.getInstance().findContractSimple(conidEx);
        FixMessageBuffer m = new FixMessageBuffer("i");
        m.add(FixTags.SERVER_ID.create(record.getRecordId()));
        m.add(MessageTags.SYMBOL.create(conidEx.substring(0, conidEx.indexOf('@'))));
        m.add(MessageTags.EXCHANGE.create("NASDAQ"));
        m.add(MessageTags.CONID_EXCHANGE.create(conidEx));
        m.add(MessageTags.SUB_NAME.create(availability));
        record.onMessage(m);
        return record;
    }

    @Test
    public void delayedQuoteRegistersItsStudyOnce() {
        DetailsScreen screen = Robolectric.buildActivity(DetailsScreen.class).setup().get();
        StringResources.init(screen.getApplication());
        PersistentStorageManager.init(screen.getApplication());
        List<Object> sso = new ArrayList<>();
        TestServices services = new TestServices();
        services.application = screen.getApplication();
        services.activity = screen;
        services.controller = (AppController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppController.class},
                (self, method, args) -> method.getName().equals("handleSso") ? sso.add(args[0]) : null);
        ServiceLocator.setProvider(services);
        MarketDataAvailabilityStorage storage = new MarketDataAvailabilityStorage();
        List<String> sent = new ArrayList<>();
        ContractDetailsHost host = (ContractDetailsHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ContractDetailsHost.class}, (self, method, args) -> {
                    switch (method.getName()) {
                        case "getMarketDataStorage": return storage;
                        case "canSubscribe": return true;
                        case "onSubscriptionSent": return sent.add("sent");
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        s_logic = new StudySubscriptionLogic(host);

        s_logic.checkStudySubscription(quote("272093@NASDAQ", "R"));
        ContractRecord delayed = quote("265598@NASDAQ", "D");
        s_logic.checkStudySubscription(delayed);
        s_logic.checkStudySubscription(delayed);
        assertEquals(1, sent.size());

        s_args = new Bundle();
        s_args.putString("atws.study.name", "Volatility");
        s_args.putString("atws.study.service_ids", "12,34");
        screen.showDialog(86, s_args);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, sso.size());
        assertEquals(SsoAction.acctMgmtMain.getAction(), ((SsoAction) sso.get(0)).getAction());
    }
}
