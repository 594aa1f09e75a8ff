package atws.shared.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import api.futures.spread.combo.contract.model.ContractDetail;
import atws.shared.R;
import contract.model.ContractGroup;
import contract.model.ContractSnapshot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpreadAdapterTest {
    private static final long MAR = 1710460800000L;
    private static final long JUN = 1718323200000L;

    /**
     * The futures spread picker: a tap on a front month's back month lists its front contracts and a "more"
     * expander, the expander adds the back contracts, a tap on a contract selects it.
     */
    @Test
    public void picksASpreadFromFrontAndBackMonths() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContractItem front = new ContractItem(new ContractDetail("101", "ES", "Calendar", "Mar/Jun", null, "FUT", "FUT"), MAR, JUN);
        ContractItem back = new ContractItem(new ContractDetail("102", "ES", "Butterfly", null, null, "FUT", "FUT"), MAR, JUN);
        BackMonthItem june = new BackMonthItem(new ContractGroup(new ArrayList<>(), "Jun", JUN),
                new ArrayList<>(Arrays.asList(front)), new ArrayList<>(Arrays.asList(back)));
        List<SpreadRow> rows = new ArrayList<>();
        rows.add(new FrontMonthItem(new ContractSnapshot(MAR, new ArrayList<>()), new ArrayList<>(Arrays.asList(june))));
        final List<ContractItem> picked = new ArrayList<>();
        SpreadAdapter adapter = new SpreadAdapter(rows, new SpreadAdapter.SpreadListener() {
            @Override
            public void onContractSelected(ContractItem contract) {
                picked.add(contract);
            }

            @Override
            public void scrollTo(int position) {
            }
        }, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);

        RecyclerView backMonths = (RecyclerView) list.getChildAt(0).findViewById(R.id.backMonthList);
        layout(backMonths);
        assertEquals("JUN", ((TextView) backMonths.getChildAt(0).findViewById(R.id.monthText)).getText().toString());
        backMonths.getChildAt(0).performClick();
        layout(list);
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItemViewType(2));
        assertEquals("Mar/Jun", ((TextView) list.getChildAt(1).findViewById(R.id.leftDescText)).getText().toString());

        list.getChildAt(2).findViewById(R.id.moreLayout).performClick();
        layout(list);
        assertEquals(4, adapter.getItemCount());
        assertEquals(4, adapter.getItemViewType(3));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.leftDescText).getVisibility());

        list.getChildAt(2).performClick();
        assertSame(back, picked.get(0));
        assertEquals("102", picked.get(0).getContractId());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
