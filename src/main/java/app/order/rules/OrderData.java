package app.order.rules;

/**
 * The values of an existing order that an OrderRow.OrderRowWrapper shows. A null value stands for
 * "not received".
 */
public interface OrderData {
    boolean isAvailable();
    Boolean isLocked();
    Boolean getEnabled();
    Character getFlagCode();
    String getAccountName();
    Object getLabel();
    Object getPriceValue();
    Object getSideValue();
    Object getOrderSizeValue();
    Number getSizeValue();
    Object getLimitValue();
    Double getStopValue();
    String getSubValueRText();
    String getQuantityText();
    String getAccountText();
    String getAccountCode();
    Object getSubValueO();
    Number getSubValueP();
    Object getSubValueQ();
    Object getSubValueS();
    Object getSubValueT();
    Object getSubValueU();
    Object getSubValueV();
    Object getSubValueX();
    Boolean isAttachedFlag();
    Integer getRequiredMultiple();
    Object getExtraValue();
    Object getPctChangeLimit();
    String getRequiredSizesText();
    Character getPriceTypeCode();
    Double getPctChangeValue();
    Object getEditableFields();
}
