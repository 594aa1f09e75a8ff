/*
 * Debit card model whose card type, and so its model name and action log prefix, is the id
 * registered from "CP"; all other behavior comes from DebitCardModel.
 */
package atws.ibkey.model.debitcard;

import atws.ibkey.model.IbKeyModelRegistry;

public class CardPaymentModel extends DebitCardModel {

    public static final String paymentType = registerId("CP");

    @Override
    protected String getCardType() {
        return paymentType;
    }

    public CardPaymentModel(IbKeyModelRegistry callback, String owner) {
        super(callback, owner);
    }
}
