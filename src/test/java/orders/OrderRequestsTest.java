package orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import orders.listener.ListenerAdapter;
import orders.listener.OrderListener;
import orders.listener.OrderPreviewRequest;
import orders.listener.OrderPreviewRequest.OrderPreviewResponse;
import orders.request.PlaceOrderRequest;
import org.junit.Test;

public class OrderRequestsTest {

    private final List<OrderPreviewResponse> previews = new ArrayList<OrderPreviewResponse>();
    private final List<String> errors = new ArrayList<String>();
    private final List<String> warnings = new ArrayList<String>();

    private final ListenerAdapter adapter = new ListenerAdapter(new OrderListener() {
        @Override
        public void onPreview(OrderPreviewResponse response) {
            previews.add(response);
        }

        @Override
        public void onError(String errorMessage) {
            errors.add(errorMessage);
        }

        @Override
        public void onWarning(String warningMessage) {
            warnings.add(warningMessage);
        }
    });

    private static FeaturesMessage reply(Object... tagsAndValues) {
        FixMessageBuffer m = new FixMessageBuffer("q");
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            m.add(((FixTags.Definition) tagsAndValues[i]).create(tagsAndValues[i + 1]));
        }
        return new FeaturesMessage(m.encodeValue());
    }

    @Test
    public void aPreviewReplyGivesAmountsDetailsAndComments() {
        OrderPreviewRequest request = new OrderPreviewRequest();
        assertEquals("1", new FeaturesMessage(request.encodeValue()).get(FixTags.PREVIEW.getNumber()));
        assertEquals(30000L, request.getTimeout());

        adapter.onMessage(reply(FixTags.SUCCESS, true, FixTags.AMOUNT, "1000;USD", FixTags.EQUITY, "5000",
                FixTags.MARGIN, "250", FixTags.MAINTENANCE, "200",
                FixTags.AMOUNT_DETAIL, "C1", FixTags.WARNING, "w1", FixTags.NOTE, "n1",
                FixTags.AMOUNT_DETAIL, "C2", FixTags.WARNING, "w2",
                FixTags.COMMENT, "commission 1.00", FixTags.TAGGED_WARNING, "W1/Low margin"));

        OrderPreviewResponse preview = previews.get(0);
        assertTrue(preview.isOk());
        assertEquals(Arrays.asList("1000", "USD"), preview.getAmounts());
        assertEquals(Arrays.asList("250"), preview.getMargins());
        assertEquals(Arrays.asList("C1", "C2"), preview.getCodes());
        assertEquals(Arrays.asList("w1", "w2"), preview.getWarnings());
        assertEquals(Arrays.asList("n1"), preview.getNotes());
        assertTrue(preview.toString().contains("Comments=[commission 1.00]"));
        assertTrue(preview.toString().contains("Warnings={W1=Low margin}"));
    }

    @Test
    public void anErrorReplyReachesTheListenerAsErrorAndFailedPreview() {
        adapter.onMessage(reply(FixTags.SUCCESS, false, FixTags.ERROR_TEXT, "Rejected", FixTags.ERROR, "No funds"));
        assertEquals(Arrays.asList("Rejected"), errors);
        assertFalse(previews.get(0).isOk());
        assertEquals(Arrays.asList("No funds"), previews.get(0).getErrors());

        adapter.onTimeout();
        assertEquals(1, warnings.size());
    }

    @Test
    public void placingAnOrderSendsEveryFieldInItsOrder() {
        PlaceOrderRequest request = PlaceOrderRequest.create(7, "IBM", "USD", "U123", 100.0, "DAY", "LMT", "VWAP", 10.0);
        FeaturesMessage sent = new FeaturesMessage(request.encodeValue());
        assertEquals("CL", sent.getType());
        assertEquals("P", FixTags.ACTION.get(sent.getFields()));
        assertEquals(Integer.valueOf(7), FixTags.RULE_ID.get(sent.getFields()));
        assertEquals("IBM", FixTags.SYMBOL.get(sent.getFields()));
        assertEquals("U123", FixTags.ACCOUNT.get(sent.getFields()));
        assertEquals("100.0", sent.get(FixTags.QUANTITY.getNumber()));
        assertEquals("LMT", FixTags.ORDER_TYPE.get(sent.getFields()));
        assertEquals(Double.valueOf(10.0), FixTags.HIDE_SIZE.get(sent.getFields()));
    }
}
