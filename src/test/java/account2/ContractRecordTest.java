package account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import columns.ColumnIds;
import columns.ColumnSet;
import columns.RecordSnapshot;
import java.util.ArrayList;
import java.util.List;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import messages.tags.MessageTags;
import org.junit.Test;

public class ContractRecordTest {

    private final List<String> heard = new ArrayList<String>();

    private StatefulListener listener(final String name, final Integer... columns) {
        return new StatefulListener() {
            @Override
            public void onEvent(ContractRecord record) {
                heard.add(name + "=" + record.getLastPrice());
            }

            @Override
            public ColumnSet getSessionState() {
                return new ColumnSet(columns);
            }
        };
    }

    /** A market-data message ("i") as the server sends it, naming the record by its id. */
    private static FeaturesMessage marketData(String recordId, Object... tagsAndValues) {
        FixMessageBuffer m = new FixMessageBuffer("i");
        m.add(FixTags.SERVER_ID.create(recordId));
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            m.add(((FixTags.Definition) tagsAndValues[i]).create(tagsAndValues[i + 1]));
        }
        return new FeaturesMessage(m.encodeValue());
    }

    @Test
    public void aRecordAppliesFieldsAndTellsOnlyListenersOfChangedColumns() {
        ContractRecord record = Control.getInstance().findContractSimple("265598@SMART");
        StatefulListener prices = listener("prices", ColumnIds.LAST_PRICE);
        StatefulListener volumes = listener("volumes", ColumnIds.VOLUME);
        record.add(prices);
        record.add(volumes);

        RecordSnapshot snapshot = record.toSnapshot();
        assertEquals(record.getRecordId(), snapshot.getRecordId());
        assertEquals("265598@SMART", snapshot.getKey());
        assertEquals(ColumnIds.LAST_PRICE + "," + ColumnIds.VOLUME, snapshot.getColumns());

        heard.clear();
        FeaturesMessage message = marketData(record.getRecordId(), MessageTags.SYMBOL, "IBM", MessageTags.LAST_PRICE, "141.5");
        record.onMessage(Control.recordFields(message));
        assertEquals("IBM", record.getSymbol());
        assertEquals("[prices=141.5]", heard.toString());

        // unsubscribing the last listener clears the record
        record.remove(prices);
        record.remove(volumes);
        assertNull(record.toSnapshot());
        assertNull(record.getLastPrice());
    }

    @Test
    public void aHeldPositionGoingToZeroClearsTheTradeFields() {
        ContractRecord record = Control.getInstance().findContractSimple("8314@SMART");
        record.add(listener("position", ColumnIds.POSITION));
        record.onMessage(Control.recordFields(marketData(record.getRecordId(), MessageTags.POSITION, "100", MessageTags.LAST_PRICE, "12.5")));
        record.onMessage(Control.recordFields(marketData(record.getRecordId(), MessageTags.POSITION, "0")));
        assertEquals("0", record.getPosition());
        assertNull(record.getLastPrice());
        assertFalse(record.hasPosition());
    }
}
