package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atws.shared.resources.StringResources;
import java.util.ArrayList;
import java.util.List;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BondFilteringCommandTest {

    @Before
    public void texts() {
        StringResources.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bondFiltersAreReadAndTheChosenFilterIsSentBack() throws Exception {
        String json = "{\"has_non_tradable\":true,\"filters\":[{\"column_id\":\"5\",\"display_text\":\"Currency\","
                + "\"filtering_values\":[{\"value\":\"USD\",\"text\":\"US Dollar\"},{\"value\":\"EUR\",\"text\":\"Euro\"}]}]}";
        FixMessageBuffer m = new FixMessageBuffer("h");
        m.add(FixTags.JSON_DATA.create(json));
        final List<BondFilteringCommand.FilterGroup> filters = new ArrayList<BondFilteringCommand.FilterGroup>();
        new BondFilteringCommand(new BondFilteringCommand.FilterCallback() {
            @Override
            public void onFilters(List<BondFilteringCommand.FilterGroup> groups, boolean hasNonTradable) {
                assertTrue(hasNonTradable);
                filters.addAll(groups);
            }

            @Override
            public void onError(String message) {
                filters.clear();
            }
        }).onMessage(new FeaturesMessage(m.encodeValue()));

        BondFilteringCommand.FilterGroup currency = filters.get(0);
        assertEquals("Currency", currency.getDisplayText());
        assertEquals("All", currency.getValues().get(0).toString());
        assertEquals("US Dollar", currency.getValues().get(1).toString());

        List<BondFilteringCommand.FilterValue<String>> usd = BondFilteringCommand.extractCurrencyValues(filters);
        JSONObject chosen = BondFilteringCommand.createFilterJson(false, currency.getValues().subList(0, 2));
        assertEquals("{\"include_non_tradable\":false,\"filter_values\":[{\"col_id\":\"5\",\"selected_value\":\"USD\"}]}", chosen.toString());
        assertEquals(usd.get(0), BondFilteringCommand.findFilterValue("5", chosen));
    }
}
