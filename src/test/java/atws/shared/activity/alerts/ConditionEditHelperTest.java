package atws.shared.activity.alerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import account2.FractionalPrice;
import atws.shared.R;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.TestScreens;
import conditions.ConditionData;
import conditions.ConditionType;
import conditions.SecurityType;
import contract.SecType;

/**
 * The condition editor on its layout: an underlying condition is shown, counts as changed once edited and is handed
 * back with its bind and index; a new price condition asks for its contract first and closes when none is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConditionEditHelperTest {

    /** The condition editor's screen: the layout and the contract part the helper reads. */
    public static class EditorScreen extends Activity implements AlertEditorHost, ContractSelectionView {
        @Override protected void onCreate(Bundle state) {
            super.onCreate(state);
            setContentView(R.layout.alert_condition_edit);
        }
        @Override public void showMessage(String message) { setTitle(message); }
        @Override public ContractSelectionView getContractView() { return this; }
        @Override public void refresh() { }
        @Override public Activity getActivity() { return this; }
        @Override public FractionalPrice getSettings() { return null; }
        @Override public int getRequestCode() { return 0; }
        @Override public void onRulesChanged() { }
        @Override public void setContractFields(String symbol, String exchangeStr, String rulesStr) { }
        @Override public void setConditionText(String text) { }
        @Override public void setContract(ContractSelectedParcelable contract) { }
        @Override public void setResultCode(int code) { }
        @Override public String getSymbol() { return null; }
        @Override public String getButtonText() { return null; }
    }

    private static ConditionEditHelper open(Intent intent) {
        EditorScreen screen = Robolectric.buildActivity(EditorScreen.class, intent).setup().get();
        ConditionEditHelper helper = new ConditionEditHelper(screen);
        helper.setup();
        helper.showFields();
        return helper;
    }

    @Before
    public void setUp() {
        TestScreens.startApp(RuntimeEnvironment.getApplication(), Activity.class);
    }

    @Test
    public void underlyingConditionIsEditedAndHandedBack() {
        ConditionData.ConditionDataItem item = new ConditionData.ConditionDataItem();
        item.setType(ConditionType.UNDERLYING.code());
        item.setContract("ABC@*");
        item.setValue(SecurityType.OPTION.code());
        item.setLogicBind("a");
        ConditionEditHelper helper = open(new Intent().putExtra("CONDITION_PARCELABLE", new ConditionInfoParcelableWrapper(item))
                .putExtra("CONDITION_INDEX", 2));
        EditText exchange = (EditText) helper.findView(R.id.edit_exchange);
        assertEquals("ABC", ((EditText) helper.findView(R.id.edit_underlying)).getText().toString());
        assertEquals("", exchange.getText().toString());
        assertEquals(View.VISIBLE, helper.findView(R.id.underlying_holder).getVisibility());
        assertFalse(helper.isChanged());

        exchange.setText("CBOE");
        assertTrue(helper.isChanged());
        Intent result = helper.buildResultIntent();
        ConditionData.ConditionDataItem edited = ((ConditionInfoParcelableWrapper) result.getParcelableExtra("atws.activity.alerts.Condition")).getData();
        assertEquals("ABC@CBOE", edited.getContract());
        assertEquals(SecurityType.OPTION.code(), edited.getValue());
        assertEquals("a", result.getStringExtra("atws.activity.alerts.ConditionBind"));
        assertEquals(2, result.getIntExtra("atws.activity.alerts.ConditionIndex", -1));
    }

    @Test
    public void newPriceConditionAsksForItsContractFirst() {
        ConditionEditHelper helper = open(new Intent().putExtra("CONDITION_TYPE", ConditionType.PRICE.code()));
        Activity screen = helper.getActivity();
        Intent select = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(select.getBooleanExtra("atws.form.selectcontract.returnToParent", false));
        assertArrayEquals(new String[] {SecType.BAG.getCode()}, select.getStringArrayExtra("atws.form.selectcontract.secTypeFilter"));
        assertEquals(View.GONE, helper.findView(R.id.price_holder).getVisibility());

        helper.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
