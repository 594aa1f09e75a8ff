package AlvoVik;

import java.util.ArrayList;

/**
 * Listener for a request that returns debit card accounts and merchants together in one call.
 */
public interface ListCallback extends ResultListener {


  /*
   * The callback for a list request.
   *
   * @param success is whether the request completed without error.
   * @param debitAccounts are the debit card accounts.
   * @param debitCardmerchants are the debit card merchants.
   */
  public void onLists(boolean success, ArrayList<Account> debitAccounts,
      ArrayList<DebitCardMerchant> debitCardmerchants);
}
