package atws.shared.news;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import contract.ContractId;
import data.quote.QuoteModel;
import model.ContractAction;

/**
 * The news details screen, as its helper uses it.
 */
public interface DetailsHost {
    ContractId getConid();

    void hideProgress();

    void showProgress();

    void updateProgress(int value);

    View getNextButton();

    View getPrevButton();

    View getNavigationView();

    void close();

    View getContentView();

    void registerTitleContextMenu();

    DetailsSubscriptionHolder getSubscription();

    Context getContext();

    void handleAction(ContractAction action);

    Activity getActivity();

    void setTitle(String title);

    QuoteModel getDetailsModel();

    DetailsPanel getDetailsPage();
}
