/*
 * Lists the user's debit cards and the merchants allowed for them, fetching each list from the IB
 * Key API on first use and caching it in this model. Card items are rebuilt on every loadCardItems
 * call, while the merchant list, once built, is returned unchanged on later calls. When a lock or
 * unlock request completes, the inherited flow calls onDisableResult first, which updates the
 * matching cached card before the listener is told.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.Account;
import AlvoVik.DebitCardMerchant;

import atws.ibkey.model.IbKeyModelRegistry;

import com.connection.context.ConnectionContext;

import java.util.ArrayList;
import java.util.List;

public class CardsModel extends DebitCardModel {

    public static String cardType = registerId("CRD");

    public static boolean debugDuplicateCards = false;

    @Override
    protected String getCardType() {
        return cardType;
    }

    private ArrayList<Merchant> merchants;
    private List<CardItem> cardItems;

    public CardsModel(IbKeyModelRegistry callback, String owner) {
        super(callback, owner);
    }

    /**
     * List of debit cards. Triggers server load if needed.
     */
    public List<CardItem> getCardItems() {
        if (cardItems == null) {
            loadCardItems(); // loads from server
        }
        return cardItems;
    }

    /**
     * Loads the debit cards from server and prepares the list of CardItems.
     */
    public void loadCardItems() {
        ArrayList<Account> loadedCardList = getApi().getStoredDebitCards2(ConnectionContext.current(), getAccessor());
        // A fresh empty list replaces the old one even when the server returns null, so
        // getCardItems will not retry the load after a null response.
        cardItems = new ArrayList<>();
        if (loadedCardList != null) {
            for (Account data : loadedCardList) {
                CardItem item = new CardItem(data);
                cardItems.add(item);
            }

            if (cardItems.size() == 1 && debugDuplicateCards) {
                CardItem original = cardItems.get(0);
                for (int i = 0; i < 30; i++) {
                    cardItems.add(new CardItem(original.getPrn() + "@" + i, original.isEnabled()));
                }
            }
        }
    }

    public ArrayList<Merchant> getMerchants() {
        if (merchants == null) {
            ArrayList<DebitCardMerchant> apiMerchants = getApi().getDebitCardMerchants(ConnectionContext.current(), getAccessor());

            if (apiMerchants != null) {
                merchants = new ArrayList<>(apiMerchants.size());

                // Two passes put every standard merchant first and then the rest, each group
                // keeping the order the server sent.
                for (int i = 0; i < apiMerchants.size(); i++) {
                    DebitCardMerchant merchant = apiMerchants.get(i);
                    if (merchant.standard) {
                        merchants.add(new Merchant(merchant));
                    }
                }

                for (int i = 0; i < apiMerchants.size(); i++) {
                    DebitCardMerchant merchant = apiMerchants.get(i);
                    if (!merchant.standard) {
                        merchants.add(new Merchant(merchant));
                    }
                }
            } else {
                // An empty list is cached on a null response, so later calls do not query the
                // server again.
                merchants = new ArrayList<>(0);
            }
        }
        return merchants;
    }

    /**
     * Triggers the card load if it has not happened yet.
     */
    public boolean hasSingleCard() {
        return getCardItems().size() == 1;
    }

    /**
     * Update the cardItem's enabled state to what we received from backend.
     * This may get overridden by subsequent model reload.
     */
    @Override
    protected void onDisableResult(DisableEnableCardAction.DisableEnableCardResult result) {
        // Before the first load there is no cached card to update, so the result is dropped here;
        // the next load reads the state from the server.
        if (result == null || cardItems == null) {
            return;
        }

        CardItem itemFound = null;
        // Matches by exact prn and the first hit wins; error results carry a null prn, so they
        // never match and take the warning path.
        for (CardItem cardItem : cardItems) {
            if (cardItem.getPrn().equals(result.getPrn())) {
                itemFound = cardItem;
                break;
            }
        }
        if (itemFound != null) {
            itemFound.setEnabled(result.isEnabled());
        } else {
            // The prn is masked before logging.
            log.warn("Disable/Enable debit card result arrived from server, " +
                    "but related card not found locally (prn: " + CardItem.maskNumber(result.getPrn()));
        }
    }

}
