/*
 * Builds the bot handshake request, filling its parameters with a BOT block and the contract id.
 * The BOT block exists only when an origin is given. It carries ORIGIN_ID and, when there is order
 * data, an ORDER object whose fields are copied one by one when hasText or hasNumber accepts them.
 * CEX is written whenever a contract id is present, with or without an origin.
 */
package atws.activity.ibbot;

import utils.Logger;
import utils.NumberParser;

import webapp.BaseRequest;

import atws.shared.activity.orders.OrderDataParcelable;

import messages.fix.FixTag;

import org.json.JSONException;
import org.json.JSONObject;

public class IBBotStartParams extends BaseRequest {

    private final String originId;
    private final String conid;
    private final OrderDataParcelable orderData;

    public IBBotStartParams(
            String requestId, String messageId, String origin, String conid, OrderDataParcelable orderData) {
        super(requestId, messageId);
        this.originId = origin;
        this.conid = conid;
        this.orderData = orderData;
    }

    @Override
    protected void fillParams(JSONObject p) throws JSONException {
        // Order data is ignored when there is no origin, since ORDER only goes inside this block.
        if (originId != null) {
            JSONObject originJson = new JSONObject();
            originJson.put("ORIGIN_ID", originId);

            if (orderData != null) {
                JSONObject orderJson = new JSONObject();
                // tmpVal holds each getter's result as a plain Object, so the checks and most puts
                // work on whatever type the getter returns.
                Object tmpVal = orderData.getSize();
                if (hasText(tmpVal)) {
                    orderJson.put("SIZE", tmpVal.toString());
                }

                tmpVal = orderData.getTimeInForce();
                if (hasText(tmpVal)) {
                    orderJson.put("TIF", tmpVal.toString());
                }

                tmpVal = orderData.getLimitPrice();
                if (hasNumber(tmpVal)) {
                    // The original value is put, not the parsed double; the parse only decides
                    // whether the field is sent.
                    orderJson.put("LP", tmpVal);
                }

                tmpVal = orderData.getDisplaySize();
                if (hasText(tmpVal)) {
                    orderJson.put("DSZ", tmpVal);
                }

                tmpVal = orderData.getStopPrice();
                if (hasNumber(tmpVal)) {
                    orderJson.put("SP", tmpVal);
                }

                tmpVal = orderData.getTrailingAmount();
                if (hasNumber(tmpVal)) {
                    orderJson.put("TA", tmpVal);
                }

                tmpVal = orderData.getTrailingUnit();
                if (hasText(tmpVal)) {
                    orderJson.put("TU", tmpVal);
                }

                tmpVal = orderData.getOutsideRth();
                if (hasText(tmpVal)) {
                    // Boolean.valueOf maps only a case-insensitive true to true, so any other text
                    // is sent as false in FIX form.
                    orderJson.put("ORTH", FixTag.booleanToString(Boolean.valueOf(tmpVal.toString())));
                }

                tmpVal = orderData.getTriggerPrice();
                if (hasNumber(tmpVal)) {
                    orderJson.put("TT", tmpVal);
                }

                tmpVal = orderData.getRelativeOffsetAmount();
                if (hasNumber(tmpVal)) {
                    orderJson.put("ROA", tmpVal);
                }

                tmpVal = orderData.getOrderType();
                if (hasText(tmpVal)) {
                    orderJson.put("OT", tmpVal);
                }

                tmpVal = orderData.getRelativeOffsetPercent();
                if (hasNumber(tmpVal)) {
                    orderJson.put("ROP", tmpVal);
                }

                tmpVal = orderData.getAllocationId();
                if (hasText(tmpVal)) {
                    orderJson.put("ALLOC_ID", tmpVal);
                }

                tmpVal = orderData.getAllocationMethod();
                if (hasText(tmpVal)) {
                    orderJson.put("ALLOC_MTH", tmpVal);
                }

                tmpVal = orderData.getAllocationPercentage();
                if (hasText(tmpVal)) {
                    orderJson.put("ALLOC_PCT", tmpVal);
                }

                // SIDE is always written; concatenating with an empty string sends the string form
                // of whatever getSide returns.
                orderJson.put("SIDE", "" + orderData.getSide());
                originJson.put("ORDER", orderJson);
            }

            p.put("BOT", originJson);

            Logger.info("IBot startup: " + "conid: " + conid + " params: " + originJson.toString());
        }

        if (conid != null) {
            p.put("CEX", conid);
        }
    }

    private static boolean hasText(Object obj) {
        // True when the value exists and its string form is not empty according to
        // Logger.isNotEmpty.
        return (obj != null) && Logger.isNotEmpty(obj.toString());
    }

    private static boolean hasNumber(Object obj) {
        // A value counts as a number unless NumberParser gives Double.MAX_VALUE for its string
        // form.
        return (obj != null) && (NumberParser.parseDouble(obj.toString()).doubleValue() != Double.MAX_VALUE);
    }
}
