package atws.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import app.order.rules.OrderRequest;

/**
 * The order entry form's values as text, kept across a screen's restart and handed to the
 * screens that take an order (IBot, help). A value not set is null.
 */
public class OrderDataParcelable implements Parcelable {
    private enum Field {
        ACCOUNT,
        ACTION,
        DISPLAY_SIZE,
        LIMIT_PRICE,
        OPT_ACCOUNT,
        ORDER_TYPE,
        ORDER_SUB_TYPE,
        OUTSIDE_RTH,
        QUANTITY,
        OFFSET,
        PERCENT_OFFSET,
        STATUS_BACKGROUND,
        STATUS_TEXT,
        STATUS_COLOR,
        STOP_PRICE,
        TIF,
        TRAILING_AMOUNT,
        ORDER_STATUS,
        STATUS_DETAILS,
        PROFIT_TAKER_PRICE,
        STOP_LOSS_STOP_PRICE,
        STOP_LOSS_TYPE,
        STOP_LOSS_LIMIT_PRICE,
        LIMIT_OFFSET,
        TRAILING_UNIT,
        PROFIT_TAKER_TIF,
        STOP_LOSS_TIF,
        PROFIT_TAKER_OUTSIDE_RTH,
        STOP_LOSS_OUTSIDE_RTH,
        ATTRIBUTES,
        ALLOCATION_METHOD,
        ALLOCATION_PERCENT,
        TRIGGER_PRICE,
        PROFIT_TAKER_ATTACHED,
        STOP_LOSS_ATTACHED,
        PRESET_APPLIED
    }

    private final String[] m_values = new String[Field.values().length];

    public OrderDataParcelable() {
    }

    private OrderDataParcelable(Parcel in) {
        in.readStringArray(m_values);
    }

    /**
     * The values of an order request.
     */
    public static OrderDataParcelable fromOrderRequest(OrderRequest request) {
        return new OrderDataParcelable().setAccount(request.account()).setAction(text(request.side()))
                .setQuantity(text(request.quantity())).setDisplaySize(text(request.displaySize()))
                .setOrderType(request.orderType()).setLimitPrice(text(request.limitPrice())).setStopPrice(text(request.auxPrice()))
                .setOffset(text(request.offset())).setPercentOffset(text(request.percentOffset()))
                .setTrailingAmount(text(request.trailingAmount())).setTrailingUnit(request.trailingUnit()).setTif(request.tif())
                .setOutsideRth(text(request.outsideRth())).setOptAccount(text(request.optAccount()))
                .setLimitOffset(text(request.limitOffset())).setAllocationMethod(text(request.allocationMethod()))
                .setAllocationPercent(text(request.allocationPercent()));
    }

    private static String text(Object value) {
        return value != null ? value.toString() : null;
    }

    private OrderDataParcelable set(Field field, Object value) {
        m_values[field.ordinal()] = text(value);
        return this;
    }

    public OrderDataParcelable setAccount(String account) {
        return set(Field.ACCOUNT, account);
    }

    public String getAccount() {
        return m_values[Field.ACCOUNT.ordinal()];
    }

    public OrderDataParcelable setAction(String action) {
        return set(Field.ACTION, action);
    }

    public OrderDataParcelable setDisplaySize(String displaySize) {
        return set(Field.DISPLAY_SIZE, displaySize);
    }

    public String getDisplaySize() {
        return m_values[Field.DISPLAY_SIZE.ordinal()];
    }

    public OrderDataParcelable setLimitPrice(String limitPrice) {
        return set(Field.LIMIT_PRICE, limitPrice);
    }

    public String getLimitPrice() {
        return m_values[Field.LIMIT_PRICE.ordinal()];
    }

    public OrderDataParcelable setOptAccount(String optAccount) {
        return set(Field.OPT_ACCOUNT, optAccount);
    }

    public OrderDataParcelable setOrderType(String orderType) {
        return set(Field.ORDER_TYPE, orderType);
    }

    public String getOrderType() {
        return m_values[Field.ORDER_TYPE.ordinal()];
    }

    public OrderDataParcelable setOrderSubType(String orderSubType) {
        return set(Field.ORDER_SUB_TYPE, orderSubType);
    }

    public OrderDataParcelable setOutsideRth(String outsideRth) {
        return set(Field.OUTSIDE_RTH, outsideRth);
    }

    public String getOutsideRth() {
        return m_values[Field.OUTSIDE_RTH.ordinal()];
    }

    public OrderDataParcelable setQuantity(String quantity) {
        return set(Field.QUANTITY, quantity);
    }

    public OrderDataParcelable setOffset(String offset) {
        return set(Field.OFFSET, offset);
    }

    public OrderDataParcelable setPercentOffset(String percentOffset) {
        return set(Field.PERCENT_OFFSET, percentOffset);
    }

    public OrderDataParcelable setStatusBackground(String statusBackground) {
        return set(Field.STATUS_BACKGROUND, statusBackground);
    }

    public OrderDataParcelable setStatusText(String statusText) {
        return set(Field.STATUS_TEXT, statusText);
    }

    public OrderDataParcelable setStatusColor(String statusColor) {
        return set(Field.STATUS_COLOR, statusColor);
    }

    public OrderDataParcelable setStopPrice(String stopPrice) {
        return set(Field.STOP_PRICE, stopPrice);
    }

    public String getStopPrice() {
        return m_values[Field.STOP_PRICE.ordinal()];
    }

    public OrderDataParcelable setTif(String tif) {
        return set(Field.TIF, tif);
    }

    public OrderDataParcelable setTrailingAmount(String trailingAmount) {
        return set(Field.TRAILING_AMOUNT, trailingAmount);
    }

    public String getTrailingAmount() {
        return m_values[Field.TRAILING_AMOUNT.ordinal()];
    }

    public OrderDataParcelable setOrderStatus(String orderStatus) {
        return set(Field.ORDER_STATUS, orderStatus);
    }

    public OrderDataParcelable setStatusDetails(String statusDetails) {
        return set(Field.STATUS_DETAILS, statusDetails);
    }

    public OrderDataParcelable setProfitTakerPrice(String profitTakerPrice) {
        return set(Field.PROFIT_TAKER_PRICE, profitTakerPrice);
    }

    public OrderDataParcelable setStopLossStopPrice(String stopLossStopPrice) {
        return set(Field.STOP_LOSS_STOP_PRICE, stopLossStopPrice);
    }

    public OrderDataParcelable setStopLossType(String stopLossType) {
        return set(Field.STOP_LOSS_TYPE, stopLossType);
    }

    public OrderDataParcelable setStopLossLimitPrice(String stopLossLimitPrice) {
        return set(Field.STOP_LOSS_LIMIT_PRICE, stopLossLimitPrice);
    }

    public OrderDataParcelable setLimitOffset(String limitOffset) {
        return set(Field.LIMIT_OFFSET, limitOffset);
    }

    public OrderDataParcelable setTrailingUnit(String trailingUnit) {
        return set(Field.TRAILING_UNIT, trailingUnit);
    }

    public String getTrailingUnit() {
        return m_values[Field.TRAILING_UNIT.ordinal()];
    }

    public OrderDataParcelable setProfitTakerTif(String profitTakerTif) {
        return set(Field.PROFIT_TAKER_TIF, profitTakerTif);
    }

    public OrderDataParcelable setStopLossTif(String stopLossTif) {
        return set(Field.STOP_LOSS_TIF, stopLossTif);
    }

    public OrderDataParcelable setProfitTakerOutsideRth(String profitTakerOutsideRth) {
        return set(Field.PROFIT_TAKER_OUTSIDE_RTH, profitTakerOutsideRth);
    }

    public OrderDataParcelable setStopLossOutsideRth(String stopLossOutsideRth) {
        return set(Field.STOP_LOSS_OUTSIDE_RTH, stopLossOutsideRth);
    }

    public OrderDataParcelable setAttributes(Object attributes) {
        return set(Field.ATTRIBUTES, attributes);
    }

    public OrderDataParcelable setAllocationMethod(String allocationMethod) {
        return set(Field.ALLOCATION_METHOD, allocationMethod);
    }

    public String getAllocationMethod() {
        return m_values[Field.ALLOCATION_METHOD.ordinal()];
    }

    public OrderDataParcelable setAllocationPercent(String allocationPercent) {
        return set(Field.ALLOCATION_PERCENT, allocationPercent);
    }

    public OrderDataParcelable setTriggerPrice(String triggerPrice) {
        return set(Field.TRIGGER_PRICE, triggerPrice);
    }

    public String getTriggerPrice() {
        return m_values[Field.TRIGGER_PRICE.ordinal()];
    }

    public OrderDataParcelable setProfitTakerAttached(String profitTakerAttached) {
        return set(Field.PROFIT_TAKER_ATTACHED, profitTakerAttached);
    }

    public OrderDataParcelable setStopLossAttached(String stopLossAttached) {
        return set(Field.STOP_LOSS_ATTACHED, stopLossAttached);
    }

    public OrderDataParcelable setPresetApplied(String presetApplied) {
        return set(Field.PRESET_APPLIED, presetApplied);
    }

    // the names the IBot screen reads the values by

    public String getSize() {
        return m_values[Field.QUANTITY.ordinal()];
    }

    public String getTimeInForce() {
        return m_values[Field.TIF.ordinal()];
    }

    public String getRelativeOffsetAmount() {
        return m_values[Field.OFFSET.ordinal()];
    }

    public String getRelativeOffsetPercent() {
        return m_values[Field.PERCENT_OFFSET.ordinal()];
    }

    public String getSide() {
        return m_values[Field.ACTION.ordinal()];
    }

    public String getAllocationPercentage() {
        return m_values[Field.ALLOCATION_PERCENT.ordinal()];
    }

    public String getAllocationId() {
        return m_values[Field.ACCOUNT.ordinal()];
    }

    // the names the order form restores its fields by

    public String getLimitOffset() {
        return m_values[Field.LIMIT_OFFSET.ordinal()];
    }

    public String getProfitTakerPrice() {
        return m_values[Field.PROFIT_TAKER_PRICE.ordinal()];
    }

    public String getStopLossStopPrice() {
        return m_values[Field.STOP_LOSS_STOP_PRICE.ordinal()];
    }

    public String getStopLossLimitPrice() {
        return m_values[Field.STOP_LOSS_LIMIT_PRICE.ordinal()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(m_values);
    }

    public static final Parcelable.Creator<OrderDataParcelable> CREATOR = new Parcelable.Creator<OrderDataParcelable>() {
        @Override
        public OrderDataParcelable createFromParcel(Parcel in) {
            return new OrderDataParcelable(in);
        }

        @Override
        public OrderDataParcelable[] newArray(int size) {
            return new OrderDataParcelable[size];
        }
    };
}
