/*
 * Builds a message of type "CL" whose ACTION is "P", then adds the rule id, symbol, currency,
 * account, quantity, time in force, order type, performance benchmark and hide size in that fixed
 * order.
 */
package orders.request;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class PlaceOrderRequest extends FixMessageBuffer {

    /**
     * Private, so create is the only way to get an instance, and init always runs before any field
     * is added.
     */
    private PlaceOrderRequest() {
        super("CL");
    }

    public static PlaceOrderRequest create(Integer ruleId,
                                           String symbol,
                                           String currency,
                                           String account,
                                           Double quantity,
                                           String timeInForce,
                                           String orderType,
                                           String performanceBenchmark,
                                           Double hideSize) {

        PlaceOrderRequest request = new PlaceOrderRequest();
        request.init();

        request.add(FixTags.ACTION.value("P"));
        request.add(FixTags.RULE_ID.value(ruleId));
        request.add(FixTags.SYMBOL.value(symbol));
        request.add(FixTags.CURRENCY.value(currency));
        request.add(FixTags.ACCOUNT.value(account));
        request.add(FixTags.QUANTITY.value(quantity));
        request.add(FixTags.TIME_IN_FORCE.value(timeInForce));
        request.add(FixTags.ORDER_TYPE.value(orderType));
        request.add(FixTags.PERFORMANCE_BENCHMARK.value(performanceBenchmark));
        request.add(FixTags.HIDE_SIZE.value(hideSize));

        return request;
    }

}
