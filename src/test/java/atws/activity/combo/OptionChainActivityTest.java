package atws.activity.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import atws.activity.selectcontract.QueryContractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The option chain of an underlying opens the contract search for its symbol, which answers the
 * screen that asked for the chain as its target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionChainActivityTest {

    @Test
    public void chainOpensTheSearchForTheUnderlying() {
        Intent intent = OptionChainActivity.createIntent(RuntimeEnvironment.getApplication(), "265598@NASDAQ", "AAPL", "OPT", true);
        OptionChainActivity activity = Robolectric.buildActivity(OptionChainActivity.class, intent).setup().get();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryContractActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("AAPL", search.getStringExtra("atws.form.selectcontract.contractQuery"));
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
    }
}
