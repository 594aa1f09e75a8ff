package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import contract.SymbolSearchRequest.SearchType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;
import utils.ObjectList;

public class ContractCommandsTest {

    private final List<Object> results = new ArrayList<Object>();

    private static FeaturesMessage reply(String type, Object... tagsAndValues) {
        FixMessageBuffer m = new FixMessageBuffer(type);
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            m.add(((FixTags.Definition) tagsAndValues[i]).create(tagsAndValues[i + 1]));
        }
        return new FeaturesMessage(m.encodeValue());
    }

    private final CommandCallback commandCallback = new CommandCallback() {
        @Override
        public void onSuccess(ContractList list) {
            results.add(list);
        }

        @Override
        public void onFailure(String text) {
            results.add("failed: " + text);
        }
    };

    @Test
    public void aSymbolSearchAsksForColumnsAndReadsTheContractList() {
        FeaturesMessage sent = new FeaturesMessage(SymbolSearchRequest.create("IBM", true, SearchType.SYMBOL, "US").encodeValue());
        assertEquals("e", sent.getType());
        assertEquals("IBM", FixTags.SYMBOL.get(sent.getFields()));
        assertEquals(Boolean.TRUE, FixTags.MATCH_FLAG.get(sent.getFields()));
        assertEquals("US", FixTags.SEARCH_SCOPE.get(sent.getFields()));
        assertEquals("4,2,1,6,7", FixTags.EXTRA_FILTER.get(sent.getFields()));

        new ContractResponseHandler(commandCallback).onMessage(reply("e", FixTags.SYMBOL, "IBM",
                FixTags.COMPANY_NAME, "INTL BUSINESS MACHINES", FixTags.GROUP_TYPE, "IBM", FixTags.SEC_TYPES, "STK;OPT;WAR",
                FixTags.COMPANY_NAME, "IBM combos", FixTags.SEC_TYPE, "STK", FixTags.CONID, "8314", FixTags.SEC_TYPE, "IND", FixTags.CONID, "13"));
        ContractList list = (ContractList) results.get(0);
        SecTypeResponse types = (SecTypeResponse) list.getItems().get(0);
        assertEquals(Arrays.asList(SecType.STOCK, SecType.OPTION, SecType.WARRANT), types.getItems());
        assertEquals("IBM", types.getSummary());
        ComboGroup combo = (ComboGroup) list.getItems().get(1);
        assertEquals(2, combo.getLegs().size());
        assertTrue(combo.hasBuy() && combo.hasSell());

        new ContractResponseHandler(commandCallback).onMessage(reply("e", FixTags.ERROR_MESSAGE, "no such symbol"));
        assertEquals("failed: no such symbol", results.get(1));
    }

    @Test
    public void contractDetailsAreReadFromTheDetailsReply() {
        FeaturesMessage sent = new FeaturesMessage(ContractDetailsRequest.create("8314@SMART", "1d").encodeValue());
        assertEquals("8314@SMART", FixTags.CONIDEX.get(sent.getFields()));

        new ContractDetailsHandler(new ResponseSink() {
            @Override
            public void onSuccess(ContractDetails details) {
                results.add(details);
            }

            @Override
            public void onFailure(String error) {
                results.add(error);
            }
        }).onMessage(reply("g", FixTags.SYMBOL, "IBM", FixTags.COMPANY_NAME, "INTL BUSINESS MACHINES",
                FixTags.LISTING_EXCHANGE, "NYSE", FixTags.CURRENCY, "USD", FixTags.MIN_TICK, "0.01"));
        ContractDetails details = (ContractDetails) results.get(0);
        assertEquals("IBM", details.getSymbol());
        assertEquals("INTL BUSINESS MACHINES", details.getCompanyName());
        assertEquals("NYSE", details.getListingExchange());
        assertEquals("USD", details.getCurrency());
        assertEquals("0.01", details.getMinTick());
    }

    @Test
    public void rollAndStrikeRepliesAreRead() {
        ContractRollReply roll = new ContractRollReply(reply("F", FixTags.SUB_TYPE, "R", FixTags.CONIDEX_OLD, "100@GLOBEX",
                FixTags.CONIDEX, "101@GLOBEX", FixTags.EXPIRY_TYPE, 1, FixTags.EXPIRY_TYPE_NEXT, 2));
        assertEquals("100@GLOBEX", roll.getConidexOld());
        assertEquals("101@GLOBEX", roll.getConidex());
        assertEquals(Integer.valueOf(2), roll.getExpiryTypeNext());

        new FilterDataCommand(new StrikesCallback() {
            @Override
            public void onStrikesChanged(ObjectList calls, ObjectList puts) {
                results.add(calls);
                results.add(puts);
            }

            @Override
            public void onFailure(String text) {
                results.add(text);
            }
        }).onMessage(reply("h", FixTags.CALL_STRIKES, "100;105", FixTags.PUT_STRIKES, "95"));
        assertEquals(Arrays.asList("100", "105"), results.get(0));
        assertEquals(Arrays.asList("95"), results.get(1));
    }
}
